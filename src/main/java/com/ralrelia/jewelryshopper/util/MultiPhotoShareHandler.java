/*
 * Downloads up to nine composite share images to the configured image folder and pairs each saved
 * file with the original image URL at the same index, for sharing. The task shows a modal progress
 * dialog, fetches each composite URL on the background thread, and delivers the list of
 * MediaObjects to the listener on the UI thread. It shows a toast instead when nothing was saved.
 * Files are named by the MD5 of their URL, so an image already on disk is reused without a network
 * request. The imgUrls array must have at least as many entries as the composite URLs actually
 * processed.
 */
package com.ralrelia.jewelryshopper.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.listener.OnMediaDownloadListener;
import com.ralrelia.jewelryshopper.model.MediaObject;
import com.ralrelia.jewelryshopper.model.ShareObject;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class MultiPhotoShareHandler extends AsyncTask<Void, Integer, List<MediaObject>> {
    /**
     * Only the first nine composite URLs are processed; extra URLs are ignored.
     */
    private static final int MAX_PHOTO  = 9;
    private ShareObject mObject;
    private String[] mUrls;
    private String[] mCompositeImageUrls;
    private ProgressDialog mProgressDialog;
    private Activity mActivity;
    private OnMediaDownloadListener mListener;

    public MultiPhotoShareHandler(Activity activity, ShareObject object) {
        mObject = object;
        mUrls = mObject.imgUrls;
        mCompositeImageUrls = mObject.compositeImageUrls;
        mActivity = activity;
    }

    public void setOnMediaDownloadListener(OnMediaDownloadListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage("下载图片中");
        // Stays indeterminate until the first progress update, which switches it to a determinate
        // bar.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMax(getMax());
        mProgressDialog.show();
    }

    @Override
    protected List<MediaObject> doInBackground(Void... voids) {
        List<MediaObject> mediaObjectList = new ArrayList<>();

        // Example: 12 composite URLs give getMax() = 9, so indices 0 to 8 run and progress goes
        // from 1 to 9. Empty or failed entries are skipped, but they still advance the bar.
        for (int i = 0, size = getMax(); i < size; i++) {
            File file = downloadPicToSDCard(this.mCompositeImageUrls[i]);
            if (file != null) {
                MediaObject mediaObject = new MediaObject();
                // Index i pairs the original URL with its composite, so the two arrays must stay
                // aligned.
                mediaObject.imageUrl = this.mUrls[i];
                //合成图片的本地路径
                mediaObject.compositeImageUrl = file.getAbsolutePath();
                mediaObjectList.add(mediaObject);
            }
            publishProgress(i + 1);
        }

        return mediaObjectList;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(getMax());
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(List<MediaObject> mediaObjects) {
        super.onPostExecute(mediaObjects);

        mProgressDialog.dismiss();
        // Partial success still goes to the listener; only a list with no entries is reported as
        // failure.
        if (mediaObjects == null || mediaObjects.isEmpty()) {
            ApplicationDelegate.showToast("图片下载失败,请稍后再试");
        } else {
            if (mListener != null) {
                mListener.onMediaDownload(mediaObjects);
            }
        }

    }

    protected int getMax() {
        return this.mCompositeImageUrls.length <= MAX_PHOTO ? this.mCompositeImageUrls.length : MAX_PHOTO;
    }

    /**
     * Creates the folder if needed; mkdirs failure is not checked here, so the later write reports
     * it instead.
     */
    private File getFileByUrl(String folder, String url){
        String name = getFileName(url);
        File dest = new File(folder);
        if(!dest.exists()){
            dest.mkdirs();
        }
        return new File(folder, name);
    }

    private String getFileName(String url){
        String name;
        try {
            // The URL hash gives a stable name, so the same URL always maps to the same cache
            // file.
            name = String.format("%s.jpg", MD5HashUtil.hashCode(url));
        } catch (NoSuchAlgorithmException e) {

            // Fallback: String.hashCode can be negative, for example giving a name like
            // "-12345.jpg".
            int hashCode = url.hashCode();
            name = String.format("%s.jpg", String.valueOf(hashCode));
        }
        return name;
    }

    private File downloadPicToSDCard(String url){
        File file;
        if (TextUtils.isEmpty(url)) {
            file = null;
        } else {
            String folder = ShopConfiguration.getInstance().getImageFolder();
            file = getFileByUrl(folder, url);
            // An existing file counts as a complete cached copy and is returned without checking
            // its contents.
            if (!file.exists()) {
                file = downloadFile(url);
            }
        }

        return file;
    }

    protected File downloadFile(String url) {
        String folder = ShopConfiguration.getInstance().getImageFolder();
        File file = getFileByUrl(folder, url);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Response response = null;
        BufferedSink buffer = null;
        try {
            response = client.newCall(request).execute();
            // A non-2xx status is turned into an IOException so it takes the same cleanup path as
            // network errors.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response.code());
            }
            buffer = Okio.buffer(Okio.sink(file));
            buffer.writeAll(response.body().source());
            buffer.close();
            // Clearing buffer tells the catch block that the file was fully written, so only a
            // half-written file is deleted.
            buffer = null;
        } catch (IOException e) {
            e.printStackTrace();
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException ignored) {
                }
                file.delete();
            }
            // Any failure yields null, which doInBackground treats as "skip this image".
            file = null;
        } finally {
            // Closing the response releases its connection whether the body was read or not.
            if (response != null) {
                response.close();
            }
        }
        return file;
    }
}
