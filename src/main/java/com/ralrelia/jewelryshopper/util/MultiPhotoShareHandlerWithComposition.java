/*
 * Downloads up to 90 images named by the share object's URLs in the background, overlays the
 * current user's QR code on each, and hands the local file URIs to a listener. onPreExecute shows
 * a progress dialog sized by getMax, doInBackground does the network and bitmap work,
 * onProgressUpdate advances the bar, and onPostExecute dismisses it and reports the result.
 * Downloads and composed images are cached in two configured folders under a name hashed from the
 * URL, so a URL already handled is reused without touching the network.
 */
package com.ralrelia.jewelryshopper.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.listener.OnMediaDownloadListener;
import com.ralrelia.jewelryshopper.model.MediaObject;
import com.ralrelia.jewelryshopper.model.ShareObject;
import com.ralrelia.jewelryshopper.model.User;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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

/**
 * Desc: 多图分享
 * <p/>
 * 图片合成二维码
 */
public class MultiPhotoShareHandlerWithComposition extends AsyncTask<Void, Integer, List<MediaObject>> {

    /**
     * Caps the URLs processed: with 120 URLs, getMax returns 90, and only the first 90 are
     * downloaded and counted in the progress bar.
     */
    private static final int MAX_PHOTO = 90;

    /**
     * Set only by initWXAPI, and must be set before shareToTimeLine runs, which dereferences it.
     */
    private IWXAPI wxApi;
    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private ShareObject mObject;

    private OnMediaDownloadListener mListener;

    private String[] mUrls;

    /**
     * object must not be null, because imgUrls is read from it before any check.
     */
    public MultiPhotoShareHandlerWithComposition(Activity activity, ShareObject object) {
        this.mObject = object;

        this.mUrls = object.imgUrls;
        this.mActivity = activity;

        getShortUrl();
    }

    /**
     * Receives the list in onPostExecute only when it is non-empty; with no listener set, the
     * results are dropped.
     */
    public void setOnMediaDownloadListener(OnMediaDownloadListener mListener) {
        this.mListener = mListener;
    }

    private void initWXAPI() {
        // The same configured app id is used both to create and to register the API object.
        wxApi = WXAPIFactory.createWXAPI(mActivity, ShopConfiguration.getInstance().getWXAppId4Share(), true);
        wxApi.registerApp(ShopConfiguration.getInstance().getWXAppId4Share());
    }

    private void getShortUrl() {
        if (mObject == null || TextUtils.isEmpty(mObject.webUrl)) {
            return;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Built on the UI thread before doInBackground starts; not cancelable, so it stays up
        // until onPostExecute, and indeterminate until the first progress update.
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage("下载图片中");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMax(getMax());
        mProgressDialog.show();
    }

    @Override
    protected List<MediaObject> doInBackground(Void... params) {

        // getUser() must not return null here; the QR code image goes through the same download
        // cache as the product photos.
        final User user = ApplicationDelegate.getInstance().getUser();
        File qrFile = downloadPicToSDCard(user.qrCode);
        Bitmap mQRCodeBitmap = null;
        if (qrFile != null && qrFile.exists()) {
            // Decoded with a requested size of 100 by 100; if the QR file is missing, the bitmap
            // stays null and compositeImage returns the plain photo.
            mQRCodeBitmap =  ImageUtil.decodeSampledBitmapFromFile(qrFile.getAbsolutePath(), 100, 100);
        }

        List<MediaObject> mediaObjectList = new ArrayList<MediaObject>();
        int size = getMax();
        for (int i = 0; i < size; i++) {
            // 先查看已经合成的二维码图片
            final String mCurrentShare = ShopConfiguration.getInstance().getQRCodeImageFolder();
            String url = mUrls[i];
            File localFile = getFileByUrl(mCurrentShare, url);
            MediaObject mediaObject;
            if (localFile != null && localFile.exists()) {
                mediaObject = new MediaObject();
                mediaObject.imageUrl = String.format("file:///%s", localFile.getAbsolutePath());
            } else {
                File imgFile = downloadPicToSDCard(url);
                // A failed download still advances the progress, so the bar reaches its maximum,
                // but adds nothing; the list can be shorter than the URL count.
                if (imgFile == null) {
                    publishProgress(i + 1);
                    continue;
                }
                mediaObject = compositeImage(imgFile, mQRCodeBitmap, url);
            }

            mediaObjectList.add(mediaObject);

            publishProgress(i + 1);
        }
        // Recycled only after the loop, because every compositeImage call draws the same bitmap.
        if (mQRCodeBitmap != null) {
            mQRCodeBitmap.recycle();
        }
        return mediaObjectList;
    }

    protected  MediaObject compositeImage(File imgFile, Bitmap qrBitmap, String url) {
        MediaObject mediaObject = new MediaObject();
        String imgPath = imgFile.getAbsolutePath();
        if (qrBitmap == null) {
            mediaObject.imageUrl = String.format("file:///%s", imgPath);
        } else {
            Bitmap imgBitmap = ImageUtil.getLocalAlbumImg(imgPath, 1);
            Bitmap compositionBitmap = ImageUtil.compositeImage(imgBitmap, qrBitmap);
            try {
                boolean isSuccess = ImageUtil.savePic(ShopConfiguration.getInstance().getQRCodeImageFolder(),
                        getFileName(url),
                        compositionBitmap, 100);
                if (isSuccess) {
                    // 保存成功
                    // 返回新的文件
                    imgPath = String.format("%s/%s", ShopConfiguration.getInstance().getQRCodeImageFolder(), getFileName(url));
                    mediaObject.imageUrl = String.format("file:///%s", imgPath);
                } else {
                    // 保存失败
                    // 返回老的文件
                    mediaObject.imageUrl = String.format("file:///%s", imgPath);
                }
            } catch (IOException e) {
                // 保存失败
                // 返回老的文件
                mediaObject.imageUrl = String.format("file:///%s", imgPath);
            }
        }

        return mediaObject;
    }



    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // values[0] is the 1-based count of URLs handled, e.g. 3 on the third of 90, which turns
        // the bar determinate from its first update.
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(getMax());
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(List<MediaObject> mediaObjects) {
        super.onPostExecute(mediaObjects);

        // Dismissed before either outcome is handled, so the dialog closes on success and failure
        // alike.
        mProgressDialog.dismiss();
        // doInBackground never returns null, but photos that fail to download are left out. An
        // empty list therefore happens when there are no URLs or no photo could be downloaded.
        if (mediaObjects == null || mediaObjects.isEmpty()) {
            ApplicationDelegate.showToast("图片下载失败,请稍后再试");
        } else {
            if (mListener != null) {
                mListener.onMediaDownload(mediaObjects);
            }
        }
    }

    protected int getMax() {
        return mUrls.length <= MAX_PHOTO ? mUrls.length : MAX_PHOTO;
    }


    /**
     * Creates the folder if needed and returns the File whether it exists or not; callers decide
     * by calling exists().
     */
    private File getFileByUrl(String folder, String url) {
        String fileName = getFileName(url);

        File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs(); //创建照片的存储目录
        }

        return new File(folder, fileName);
    }

    private String getFileName(String url) {
        String fileName;
        try {
            // Both caches name a URL's file this way, so the same URL maps to the same name in the
            // image and QR-code folders.
            fileName = String.format("%s.jpg", MD5HashUtil.hashCode(url));
        } catch (NoSuchAlgorithmException e) {
            // Fallback when MD5 is unavailable; String.hashCode may be negative, giving a name
            // like "-1234.jpg".
            fileName = String.format("%s.jpg", String.valueOf(url.hashCode()));
        }
        return fileName;
    }



    private File downloadPicToSDCard(String url) {
        File file = null;

        // A null or empty URL, such as a user without a QR code, yields null rather than a
        // download.
        if (TextUtils.isEmpty(url)) {
            return file;
        }

        String dirPath = ShopConfiguration.getInstance().getImageFolder();

        file = getFileByUrl(dirPath, url);
        if (!file.exists()) {
            file = downloadFile(url);
        }

        return file;
    }

    /**
     * Runs a blocking OkHttp call on the background thread and streams the body straight into the
     * cache file; it returns null on a non-2xx status or an IOException.
     */
    protected File downloadFile(String url) {
        String dirPath = ShopConfiguration.getInstance().getImageFolder();
        File file = getFileByUrl(dirPath, url);

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();

        Response response = null;
        BufferedSink sink = null;
        boolean success = false;
        try {

            response = client.newCall(request).execute();

            if (response.isSuccessful()) {
                sink = Okio.buffer(Okio.sink(file));

                sink.writeAll(response.body().source());

                sink.close();
                // Nulled after closing so the finally block doesn't close it twice; success is set
                // only after close, so a failed flush counts as a failure.
                sink = null;
                success = true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException ignored) {
                }
            }
            if (response != null) {
                response.close();
            }
            if (!success) {
                // Deleting the partial file keeps downloadPicToSDCard's exists() check from later
                // treating it as a complete cached download.
                file.delete();
                file = null;
            }
        }

        return file;
    }

    /**
     * 发送到朋友圈
     *
     * @param title
     */
    private void shareToTimeLine(String title, ArrayList<Uri> uris) {
        // The install and API-support checks come first, so the explicit share intent is only
        // started when the target app can handle it.
        if (!wxApi.isWXAppInstalled()) {
            ApplicationDelegate.showToast(mActivity.getString(R.string.toast_share_wx_nosetup));
        } else if (!wxApi.isWXAppSupportAPI()) {
            ApplicationDelegate.showToast(mActivity.getString(R.string.toast_share_wx_update));
        } else {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putExtra("Kdescription", title);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            mActivity.startActivity(intent);
        }
    }
}
