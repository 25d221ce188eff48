/*
 * Downloads one URL into a given file on a background thread while showing a modal horizontal
 * progress dialog, then hands the result to an optional listener. AsyncTask fixes the call order.
 * onPreExecute builds the dialog on the UI thread, doInBackground streams the bytes and publishes
 * percentages, and onPostExecute dismisses the dialog and notifies the listener. The listener
 * receives the target file on success and null on any failure. The task must be started with
 * execute() so the dialog exists before progress arrives.
 */
package com.ralrelia.jewelryshopper.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Generic types: no input parameters, Integer percent progress, and the downloaded File (or null)
 * as the result.
 */
public class FileDownloader extends AsyncTask<Void, Integer, File>{
    private Context mContext;
    private ProgressDialog mProgressDialog;
    /**
     * Destination supplied by the caller; it is overwritten from the start, not appended to.
     */
    private File mFile;
    private String mUrl;
    private DownloaderListener mListener;

    public interface DownloaderListener {
        void onComplete(File file);
    }

    public FileDownloader(Context context, File file, String url) {
        mContext = context;
        mFile = file;
        mUrl = url;
    }

    /**
     * Set before the task finishes; a listener set later than onPostExecute is never called.
     */
    public void setDownloaderListener(DownloaderListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is cancelable(false), so the user cannot dismiss it until the download ends.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle("正在下载");
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
    }

    @Override
    protected File doInBackground(Void... params) {
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        try {
            byte[] buf = new byte[1024];

            URL url = new URL(mUrl);
            conn = (HttpURLConnection) url
                    .openConnection();
            conn.setRequestMethod("GET");
            // Passing 0 leaves the If-Modified-Since header unset, so the server is asked for the
            // full body.
            conn.setIfModifiedSince(0L);
            conn.connect();

            fos = new FileOutputStream(mFile);

            // download
            InputStream input;
            int numread;
            long prog = 0;
            input = conn.getInputStream();
            // getContentLength is -1 when the server sends no length; then the guard below skips
            // progress updates and the bar stays at 0.
            long length = conn.getContentLength();
            while (true) {
                numread = input.read(buf);
                // read returns -1 at end of stream; treating 0 the same also ends the loop.
                if (numread <= 0) {
                    break;
                }
                fos.write(buf, 0, numread);
                prog += numread;
                if (length > 0) {
                    // Example: length 4096, after three 1024-byte reads prog is 3072, giving 75.0
                    // and progress 75.
                    float p = (float) prog / (float) length * 100.0f;
                    int i = (int) p;
                    publishProgress(i);
                }
            }
            fos.close();
            conn.disconnect();
            return mFile;
        } catch (Exception e) {
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only values[0] is used, since doInBackground publishes one value per call.
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        mProgressDialog.dismiss();
        if (mListener != null) {
            mListener.onComplete(file);
        }
    }
}
