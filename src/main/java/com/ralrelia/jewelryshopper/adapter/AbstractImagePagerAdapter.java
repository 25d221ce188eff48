/*
 * Base ViewPager adapter that shows one page per media object. Subclasses supply the page view and
 * the media list, and getImageView(int) fills the page's image through ApplicationDelegate, using
 * the preview image for videos. Each page view is itself the key that instantiateItem returns, so
 * isViewFromObject compares by identity and destroyItem removes that view. displayImageView loads
 * an image with an optional loading indicator, which showProgress controls.
 */
package com.ralrelia.jewelryshopper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.MediaObject;
import com.ralrelia.jewelryshopper.util.VideoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public abstract class AbstractImagePagerAdapter extends PagerAdapter {

    /**
     * Read only when a load starts; the loading view is hidden on failure, completion or
     * cancellation whether or not this is set.
     */
    private boolean mProgressEnabled = false;
    protected Context mContext;

    protected abstract View getImageView(Context context, int position);

    protected abstract List<MediaObject> getMediaObjects();

    public AbstractImagePagerAdapter() {
    }


    public AbstractImagePagerAdapter(Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Builds the page: the subclass inflates the view, which is searched for pager_imageview and
     * iv_play, and the media object at the same position decides the URL. With no media list the
     * page is returned without an image.
     */
    protected View getImageView(int position) {
        View view = getImageView(mContext, position);
        MediaObject obj = null;
        if (getMediaObjects() != null) {
            obj = getMediaObjects().get(position);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.pager_imageview);

        if (obj != null) {
            String url = obj.url;
            // type 1 marks a video, whose preview image is shown instead
            final boolean isVideo = (obj.type == 1);
            if (isVideo) {
                url = obj.imageUrl;
            }

            final ImageView playButton = (ImageView) view.findViewById(R.id.iv_play);
            ApplicationDelegate.displayBigImage(url, imageView, playButton, isVideo);
        }

        return view;
    }

    public void showProgress(boolean enable) {
        mProgressEnabled = enable;
    }

    @Override
    public int getCount() {
        // A null media list counts as zero pages.
        return getMediaObjects() == null ? 0 : getMediaObjects().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view added to the container is also the key object that ViewPager keeps for this
        // page.
        View view = getImageView(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {

        if (object instanceof View) {
            view.removeView((View) object);
        }
    }
    /**
     * Drops the context so that a recycled subclass instance no longer holds it.
     */
    protected void reset() {
        mContext = null;
    }

    private void setVisibility(View view, int visiblity) {
        if (view != null) {
            view.setVisibility(visiblity);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Keys are the page views themselves, so an identity check is enough.
        return view == (View) object;
    }

    protected void displayImageView(String url, ImageView imageView, final View loadingView) {
        DisplayImageOptions options = ApplicationDelegate.getDisplayImageOptions4DetailPage();
        ImageLoader.getInstance().displayImage(url, imageView, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (mProgressEnabled) {
                    setVisibility(loadingView, View.VISIBLE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                setVisibility(loadingView, View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                setVisibility(loadingView, View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                setVisibility(loadingView, View.GONE);
            }
        });
    }

    protected void displayVideoImage(String videoUri, ImageView imgView, View loadingView) {
        // Delegates to VideoUtil with a fixed frame time value and the loading view.
        VideoUtil.displayFrame(videoUri, imgView, 5000000L, loadingView);
    }
}
