/*
 * Fetches a URL with the OkHttp client from SdkInit and streams the body into a temporary file
 * that is renamed to its final name. downloadFileWithProgress enqueues the call; the OkHttp
 * callback thread runs saveBody, which reports progress through postUpdate, and every listener
 * call except onPreDownload is posted through mMainHandler. mCall and mCanceled are volatile
 * because cancel runs on the caller's thread while the callback reads them on a network thread;
 * together with call.isCanceled they decide whether a finished or failed call still reports.
 */
package com.ralrelia.jewelryshopper.provider;

import android.os.Handler;
import android.os.Looper;

import com.ralrelia.jewelryshopper.SdkInit;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.util.MD5HashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a video into "<project folder>/video", named by the MD5 of its URL. The file is
 * written under a ".tmp" name and renamed when complete, so checkVideoDownloaded never sees a
 * partial download. One download at a time per provider.
 */
public class DownloadProvider {
    private static final String VIDEO_FOLDER = "video";
    private static final String TEMP_SUFFIX = ".tmp";

    public interface OnDownloadListener {
        /**
         * Called on the calling thread before the request goes out.
         */
        void onPreDownload();

        void onDownloadSuccess(File file);

        /**
         * contentLength is -1 when the server does not say; the last call has done true.
         */
        void update(long bytesRead, long contentLength, boolean done);

        void onDownloadFailed(String url);
    }

    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whatever thread posts
     * them.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The latest call; an older callback compares itself with it and leaves the temporary file
     * alone once a newer call exists.
     */
    private volatile Call mCall;
    /**
     * Cleared by each new download; once set, saveBody stops writing and pending progress and
     * failure posts are dropped.
     */
    private volatile boolean mCanceled;

    public boolean checkVideoDownloaded(String url) {
        // Only the final name counts; a leftover ".tmp" file is never reported as downloaded.
        return getVideoFile(url).exists();
    }

    public void deleteVideoDownloaded(String url) {
        File file = getVideoFile(url);
        file.delete();
        // Also removes any partial file left by an interrupted download.
        getTempFile(file).delete();
    }

    /**
     * Stops the current download without further callbacks and removes its partial file.
     */
    public void cancel() {
        mCanceled = true;
        if (mCall != null) {
            // OkHttp then fails the call; call.isCanceled keeps that failure from reaching the
            // listener.
            mCall.cancel();
        }
    }

    /**
     * Progress, success and failure are delivered on the main thread. update is called each time
     * the whole-number percentage changes.
     */
    public void downloadFileWithProgress(final String url, final OnDownloadListener listener) {
        mCanceled = false;
        // Runs synchronously before the URL is checked, so even an invalid URL gets onPreDownload
        // followed by onDownloadFailed.
        listener.onPreDownload();
        final File file = getVideoFile(url);
        Request request;
        try {
            // OkHttp's builder throws IllegalArgumentException for a malformed URL or an
            // unsupported scheme.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            postFailed(url, listener);
            return;
        }
        mCall = SdkInit.getInstance().getOkHttpClient().newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    postFailed(url, listener);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                File temp = getTempFile(file);
                try {
                    // A non-2xx status goes through the same catch as a network error: temporary
                    // file deleted, failure reported.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    saveBody(response.body(), temp, listener);
                    // saveBody returns normally when cancelled mid-stream, so this check separates
                    // a cut-off file from a complete one.
                    if (mCanceled || call.isCanceled()) {
                        if (call == mCall) {
                            temp.delete();
                        }
                        return;
                    }
                    // The old file is removed first because File.renameTo is platform dependent
                    // when the target already exists.
                    file.delete();
                    if (!temp.renameTo(file)) {
                        throw new IOException("Cannot rename " + temp.getAbsolutePath());
                    }
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    if (call == mCall) {
                        temp.delete();
                    }
                    if (!call.isCanceled()) {
                        postFailed(url, listener);
                    }
                } finally {
                    // Runs on every path, including the early return after a cancel.
                    response.close();
                }
            }
        });
    }

    private void saveBody(ResponseBody body, File temp, final OnDownloadListener listener) throws IOException {
        File dir = temp.getParentFile();
        // Creates the video folder on first use; FileOutputStream throws when the folder is
        // missing.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // -1 when the server sends no length.
        final long contentLength = body.contentLength();
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            long total = 0;
            int lastPercent = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked after each read; the partial temporary file is left for onResponse to
                // delete.
                if (mCanceled) {
                    return;
                }
                out.write(buffer, 0, read);
                total += read;
                // E.g. 4096 of 10000 bytes gives 40. With unknown length the value stays -1, equal
                // to the initial lastPercent, so no interim updates are posted; 100 is held back
                // for the final done call.
                int percent = contentLength > 0 ? (int) (total * 100 / contentLength) : -1;
                if (percent != lastPercent && percent < 100) {
                    lastPercent = percent;
                    postUpdate(listener, total, contentLength, false);
                }
            }
            out.flush();
            // With an unknown length the byte total stands in for it, so the final call reports
            // bytesRead equal to contentLength.
            postUpdate(listener, total, contentLength > 0 ? contentLength : total, true);
        } finally {
            out.close();
            in.close();
        }
    }

    private void postUpdate(final OnDownloadListener listener, final long bytesRead, final long contentLength, final boolean done) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again when the post runs, since cancel may come after the update was
                // queued.
                if (!mCanceled) {
                    listener.update(bytesRead, contentLength, done);
                }
            }
        });
    }

    private void postFailed(final String url, final OnDownloadListener listener) {
        // A cancelled download never reports failure, including an invalid URL after a cancel in
        // between.
        if (mCanceled) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed(url);
            }
        });
    }

    private File getVideoFile(String url) {
        String name;
        try {
            name = MD5HashUtil.hashCode(url);
        } catch (NoSuchAlgorithmException e) {
            // Fallback when MD5 is unavailable; String.hashCode may be negative, giving a name
            // that starts with '-'.
            name = String.valueOf(url.hashCode());
        }
        // Same URL, same path: checkVideoDownloaded, deleteVideoDownloaded and the download all
        // resolve to this file.
        return new File(ShopConfiguration.getInstance().getProjectAbsolutePath() + "/" + VIDEO_FOLDER,
                name + getExtension(url));
    }

    /**
     * The extension of the URL's last path segment, ".mp4" when it has none.
     */
    private static String getExtension(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String segment = path.substring(path.lastIndexOf('/') + 1);
        int dot = segment.lastIndexOf('.');
        if (dot >= 0 && dot < segment.length() - 1) {
            return segment.substring(dot);
        }
        return ".mp4";
    }

    private static File getTempFile(File file) {
        // E.g. "…/video/<hash>.mp4" becomes "…/video/<hash>.mp4.tmp".
        return new File(file.getPath() + TEMP_SUFFIX);
    }
}
