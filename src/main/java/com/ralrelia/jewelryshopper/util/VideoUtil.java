/*
 * Grabs one frame from a video with MediaMetadataRetriever and shows it in an ImageView. The
 * decode runs on an AsyncTask, so the UI thread only toggles an optional loading view and sets the
 * bitmap. It also marks video URLs with a fixed prefix so callers can tell them apart from other
 * URIs, and strips that prefix again.
 */
package com.ralrelia.jewelryshopper.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;

public class VideoUtil {
    public static final String VIDEO_FORMAT_FOR_DECODER = "serverVideo://";

    /**
     * A time of -1 is passed through to getFrameAtTime, where a negative value lets the retriever
     * return any frame it considers representative.
     */
    public static void displayFrame(String uri, ImageView imageView) {
        displayFrame(uri, imageView, -1, null);
    }

    public static void displayFrame(String uri, ImageView imageView, long timeUs) {
        displayFrame(uri, imageView, timeUs, null);
    }

    public static void displayFrame(final String uri, final ImageView imageView, final long timeUs, final View loadingView) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                return getFrameFromVideo(uri, timeUs);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                // bitmap is null when decoding failed, which clears the image.
                imageView.setImageBitmap(bitmap);
            }
        }.execute();
    }

    public static Bitmap getFrameFromVideo(String videoPath, long timeUs) {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = null;
        // Every failure, including a bad path, is logged and ends with a null frame; the finally
        // block releases the retriever either way.
        try {
            retriever = new MediaMetadataRetriever();
            // From API 14 the overload with a header map is used, which accepts network URLs as
            // well as local paths.
            if (Build.VERSION.SDK_INT >= 14) {
                retriever.setDataSource(videoPath, new HashMap<String, String>());
            } else {
                retriever.setDataSource(videoPath);
            }
            frame = retriever.getFrameAtTime(timeUs);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (retriever != null) {
                // release() declares IOException on newer API levels.
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }
        }
        return frame;
    }

    public static boolean isVideoUri(String videoUrl) {
        // A null URL counts as not a video.
        return videoUrl != null && videoUrl.startsWith(VIDEO_FORMAT_FOR_DECODER);
    }

    public static String encodeVideoUrl(String videoUrl) {
        return String.format("%s%s", VIDEO_FORMAT_FOR_DECODER, videoUrl);
    }

    public static String decodeVideoUrl(String videoUrl) {
        // replace removes the prefix wherever it occurs in the string, not only at the start; null
        // is returned unchanged.
        return videoUrl != null ? videoUrl.replace(VIDEO_FORMAT_FOR_DECODER, "") : videoUrl;
    }
}
