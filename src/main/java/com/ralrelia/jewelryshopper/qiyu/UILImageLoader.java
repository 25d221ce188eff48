/*
 * Adapts the chat SDK's image loader interface to Universal Image Loader's shared ImageLoader. The
 * requested size and the listener are passed on, and the result reaches the SDK's listener as a
 * bitmap or a Throwable.
 */
package com.ralrelia.jewelryshopper.qiyu;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * 七鱼客服的图片加载，交给UniversalImageLoader
 */
public class UILImageLoader implements UnicornImageLoader {

    /**
     * A width or height of 0 or less loads the image at the loader's default size.
     */
    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
        // A request of 200 by 0 passes no size.
        ImageSize size = width > 0 && height > 0 ? new ImageSize(width, height) : null;
        // No display options are passed, so the loader's configured defaults apply.
        ImageLoader.getInstance().loadImage(uri, size, null, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null listener is allowed, and the load still runs.
                if (listener != null) {
                    listener.onLoadComplete(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null) {
                    // The listener gets the underlying Throwable, or null when the failure carries
                    // no reason.
                    listener.onLoadFailed(failReason == null ? null : failReason.getCause());
                }
            }
        });
    }
}
