/*
 * Plugs into Universal Image Loader as an ImageDecoder that also understands video URIs. decode
 * strips a trailing size suffix from the image key. If the result is a video URI, it grabs a frame
 * through VideoUtil and scales it to fit the requested target size. Every other key is passed
 * unchanged to the wrapped BaseImageDecoder. An empty key yields null rather than an exception.
 */
package com.ralrelia.jewelryshopper.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

public class MultiMediaDecoder implements ImageDecoder {
    private final BaseImageDecoder baseImageDecoder;

    /**
     * Fails at construction so decode never has to check for a missing delegate.
     */
    public MultiMediaDecoder(BaseImageDecoder imageUriDecoder) {
        if (imageUriDecoder == null) {
            throw new NullPointerException("Image decoder can't be null");
        }
        baseImageDecoder = imageUriDecoder;
    }

    @Override
    public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {
        String imageKey = imageDecodingInfo.getImageKey();
        if (TextUtils.isEmpty(imageKey)) {
            return null;
        }
        String url = cleanUriString(imageKey);
        Bitmap bitmap;

        if (VideoUtil.isVideoUri(url)) {
            String localVideoUrl = VideoUtil.decodeVideoUrl(url);
            // The target size comes from the loader's decoding info, so the thumbnail matches the
            // view's requested bounds.
            bitmap = makeVideoThumbnail(imageDecodingInfo.getTargetSize().getWidth(), imageDecodingInfo.getTargetSize().getHeight(), localVideoUrl);
        } else {
            // Non-video images get the full decoding info, including the original key, not the
            // cleaned URL.
            bitmap = baseImageDecoder.decode(imageDecodingInfo);
        }

        return bitmap;
    }

    private Bitmap makeVideoThumbnail(int width, int height, String localUrl) {
        Bitmap bitmap = null;
        if (localUrl != null) {
            Bitmap origBitmap = VideoUtil.getFrameFromVideo(localUrl, -1L);
            bitmap = scaleBitmap(origBitmap, width, height);
            // The frame is recycled once a separate scaled copy exists, so it must not be used after
            // this line.
            if (bitmap != origBitmap) {
                origBitmap.recycle();
            }

        }
        return bitmap;
    }

    private Bitmap scaleBitmap(Bitmap origBitmap, int width, int height) {
        float sx = (float) width / origBitmap.getWidth();
        float sy = (float) height / origBitmap.getHeight();
        // Taking the smaller ratio fits the frame inside the target while keeping its aspect
        // ratio. Example: a 1920x1080 frame into 480x480 gives sx 0.25 and sy 0.444, so s is 0.25
        // and the result is 480x270.
        float s = Math.min(sx, sy);

        // The last argument false turns off filtering, giving a faster but blockier scale.
        Bitmap newBitmap = Bitmap.createScaledBitmap(origBitmap,
                (int) (origBitmap.getWidth() * s),
                (int) (origBitmap.getHeight() * s), false);
        return newBitmap;
    }

    // strips a trailing "_<width>x<height>" size suffix from the key
    private String cleanUriString(String contentUriWithAppendedSize) {
        String url = contentUriWithAppendedSize.replaceFirst("_\\d+x\\d+$", "");
        return url;
    }
}
