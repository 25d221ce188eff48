package com.ralrelia.jewelryshopper.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image loader downloader that also takes the "serverVideo://" keys of VideoUtil. The video
 * itself is not fetched: MultiMediaDecoder makes the thumbnail from the key, so the stream only
 * holds the video URL, which fills the disk cache entry for the key.
 */
public class MultiMediaDownloader extends BaseImageDownloader {

    public MultiMediaDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        if (VideoUtil.isVideoUri(imageUri)) {
            return new ByteArrayInputStream(VideoUtil.decodeVideoUrl(imageUri).getBytes("UTF-8"));
        }
        return super.getStreamFromOtherSource(imageUri, extra);
    }
}
