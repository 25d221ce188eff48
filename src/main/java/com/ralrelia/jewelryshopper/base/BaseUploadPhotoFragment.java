/*
 * Base for screens that let the user pick or shoot a photo, optionally crop it, preview it and
 * upload it to Qiniu storage, then hand the resulting URL to a subclass. getPhoto requests the
 * camera permission, and onGranted shows a two-choice menu for gallery or camera. The chosen
 * activity's result arrives in onActivityResult, which routes it to cropping or straight to
 * decoding. Every route ends in uploadPhoto, which needs the upload token fetched in onCreate. The
 * fields path, type and mToken carry state between these asynchronous steps.
 */
package com.ralrelia.jewelryshopper.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.activity.CropImageFragmentActivity;
import com.ralrelia.jewelryshopper.provider.UserProvider;
import com.ralrelia.jewelryshopper.util.ImageUtil;
import com.ralrelia.jewelryshopper.widget.MMAlert;
import com.ralrelia.jewelryshopper.widget.PayLoadingProgress;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public abstract class BaseUploadPhotoFragment extends BaseFragment implements UserProvider.UploadTokenCallBack {
    /**
     * Request codes for the gallery and camera activities; crop results come back under the
     * cropper library's own code and are handled in the same switch.
     */
    public final static int REQUEST_CODE_GALLERY = 0x1;
    public final static int REQUEST_CODE_TAKE_PICTURE = 0x2;
    /**
     * Target width and height for sampled decoding, also passed to ImageUtil.savePic when a
     * cropped bitmap is written.
     */
    protected static final int SIZE = 100;
    protected UserProvider mProvider = new UserProvider();
    protected String mToken;
    protected String path;
    protected String[] mAvatarChoice;
    protected int type;
    /**
     * When true, gallery and camera results go through the crop screen before upload; when false
     * they are decoded and uploaded directly.
     */
    protected boolean isCropPhotoEnabled = true;

    /**
     * The token request is asynchronous, so mToken stays null until onUploadTokenFetch runs, and
     * an upload tried before then shows the token error.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getUploadToken();
        mAvatarChoice = getResources().getStringArray(R.array.photo_choice);
    }

    protected void getUploadToken() {
        mProvider.getUploadToken(this);
    }

    @Override
    public void onUploadTokenFetch(String token) {
        mToken = token;
    }

    /**
     * Hides any loading dialog and shows the toast on the UI thread, skipping the toast if the
     * fragment is detached.
     */
    @Override
    public void onError(final String errorMessage) {
        dismissPayLoadingProgress();
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(errorMessage);
                }
            });
        }
    }

    /**
     * Any result other than RESULT_OK, including a cancelled crop, shows the photo error. A
     * gallery pick is first copied into a local file because cropping and decoding work from path;
     * the camera already wrote to path when it was launched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        getActivity();
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    saveImage(data == null ? null : data.getData());
                    if (path == null) {
                        showErrorInGettingPhoto();
                    } else if (isCropPhotoEnabled) {
                        cropPhotoInFragment();
                    } else {
                        handlePhoto();
                    }
                    break;
                case REQUEST_CODE_TAKE_PICTURE:
                    if (isCropPhotoEnabled) {
                        cropPhotoInFragment();
                    } else {
                        handlePhotoFromFile();
                    }
                    break;
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    handleCropResult(result);
                    break;
            }
        } else {
            showErrorInGettingPhoto();
        }
    }

    /**
     * A result with a uri is decoded through the content resolver and path is taken from the uri.
     * Otherwise the in-memory bitmap is written to the image folder as millis.jpg and path points
     * there. The preview is shown before the file check, and a missing file skips the upload.
     */
    protected void handleCropResult(CropImageView.CropResult result) {
        if (result.getError() == null) {
            try {
                Bitmap bitmap;
                if (result.getUri() != null) {
                    Uri uri = result.getUri();
                    InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    path = uri.getPath();
                } else {
                    bitmap = result.getBitmap();
                    String picName = System.currentTimeMillis() + ".jpg";
                    String dir = ShopConfiguration.getInstance().getImageFolder();
                    ImageUtil.savePic(dir, picName, bitmap, SIZE);
                    path = String.format("%s/%s", dir, picName);
                }

                if (bitmap == null) {
                    showErrorInGettingPhoto();
                } else {
                    showImage(bitmap);
                    File file = new File(path);
                    if (file.exists()) {
                        uploadPhoto(file, type);
                    } else {
                        showErrorInGettingPhoto();
                    }
                }

            } catch ( Exception e) {
                e.printStackTrace();
                showErrorInGettingPhoto();
            }
        } else {
            showErrorInGettingPhoto();
        }
    }

    /**
     * Only the camera permission is requested, whichever source the user picks next.
     */
    protected void getPhoto() {
        checkPermission(Manifest.permission.CAMERA);
    }

    @Override
    protected void onGranted() {
        super.onGranted();
        // The token is fetched again here only when the earlier request left it empty.
        showPhotoSelection();
        if (TextUtils.isEmpty(mToken)) {
            getUploadToken();
        }
    }

    /**
     * Index 0 of the photo_choice array opens the gallery and index 1 the camera; any other index
     * does nothing.
     */
    private void showPhotoSelection() {
        MMAlert.showAlert(getActivity(), null, mAvatarChoice,
                null, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                pickImageInFragment();
                                break;
                            case 1:
                                takePictureInFragment();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    protected void showErrorInGettingPhoto() {
        showToast(getString(R.string.label_fail_in_getting_photo));
    }

    protected void showImage(Bitmap bitmap) {

    }

    /**
     * Used for camera results without cropping: the file at path is decoded at reduced size for
     * the preview, while the original file is uploaded.
     */
    protected void handlePhotoFromFile() {
        try {
            if (TextUtils.isEmpty(path)) {
                showErrorInGettingPhoto();
            } else {
                Bitmap bitmap = ImageUtil.decodeSampledBitmapFromFile(path, SIZE, SIZE);
                if (bitmap == null) {
                    showErrorInGettingPhoto();
                } else {
                    showImage(bitmap);
                    File file = new File(path);
                    if (file.exists()) {
                        uploadPhoto(file, type);
                    } else {
                        showErrorInGettingPhoto();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorInGettingPhoto();
        }

    }

    /**
     * Used for gallery copies without cropping, whose path onActivityResult has already checked is
     * not null; a failed decode is reported instead of uploading.
     */
    protected void handlePhoto() {
        try {
            File file = new File(path);
            Bitmap bitmap = getBitmap(SIZE, SIZE);
            if (bitmap == null) {
                showErrorInGettingPhoto();
            } else {
                showImage(bitmap);
                uploadPhoto(file, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorInGettingPhoto();
        }

    }

    /**
     * getTempFile sets path as a side effect; without a uri path is null. If the copy fails, path
     * still names the new temp file, and the later decode or existence checks report the error.
     */
    protected void saveImage(Uri uri) {
        path = null;
        if (uri != null) {
            try {
                File targetFile = getTempFile();
                try (InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
                     FileOutputStream fileOutputStream = new FileOutputStream(targetFile)) {
                    copyStream(inputStream, fileOutputStream);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, so a 2500-byte stream is written as 1024,
     * 1024 and 452 bytes. Neither stream is closed here; saveImage closes both with
     * try-with-resources.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }


    /**
     * The first decode reads only the image bounds into options without allocating pixels.
     * calculateInSampleSize turns those bounds into a sample factor for the second, full decode of
     * the same path.
     */
    public Bitmap getBitmap(int reqWidth, int reqHeight) throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = ImageUtil.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * type is final so the completion callback can pass it on. The object key is android/ plus the
     * current millis and .jpg, and on success the URL is the cloud image host followed directly by
     * that key, with no separator added. The result is handled on the UI thread, where
     * onUploadComplete runs first, so the dialog closes on both success and failure. If the
     * fragment is detached, nothing runs.
     */
    private void uploadPhoto(File file, final int type) {
        try {
            if (TextUtils.isEmpty(mToken)) {
                showToast(getString(R.string.label_error_in_getting_upload_token));
            } else {
                onStartUpload();
                UploadManager manager = ApplicationDelegate.getInstance().getQiNiuUploadManager();
                final String key = String.format("android/%s.jpg", System.currentTimeMillis());
                manager.put(file, key, mToken, new UpCompletionHandler() {
                    @Override
                    public void complete(final String key, final ResponseInfo info, final JSONObject res) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onUploadComplete();
                                    if (info != null && info.isOK()) {
                                        String url = String.format("%s%s", ShopConfiguration.getInstance().getCloudImageHost(), key);
                                        handleActionAfterPhotoUploaded(url, type);
                                    } else {
                                        onUploadFailure(type);
                                    }
                                }
                            });
                        }
                    }
                }, new UploadOptions(null, null, false, new UpProgressHandler() {
                    public void progress(String key, double percent) {

                    }
                }, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog appears only when a subclass returns true from shouldShowLoading, while
     * onUploadComplete and onError dismiss it in every case.
     */
    protected void onStartUpload() {
        if(shouldShowLoading()) {
            PayLoadingProgress.show(getActivity(), false, true);
        }
    }

    protected void onUploadComplete() {
        dismissPayLoadingProgress();
    }

    protected void onUploadFailure(int type) {
        showToast("上传失败,请稍后再试!");
    }

    public void pickImageInFragment() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * getTempFile sets path to the new file before the camera starts, so the later
     * REQUEST_CODE_TAKE_PICTURE result reads from that file. Failures building the uri or starting
     * the activity show the photo error.
     */
    public void takePictureInFragment() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    ImageUtil.getUriForFile(getActivity(), getTempFile()));
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorInGettingPhoto();
        }
    }

    /**
     * The name is the current time in millis plus .jpg inside the configured image folder, which
     * is created if missing; the returned File is not created on disk here.
     */
    protected File getTempFile() {
        String picName = System.currentTimeMillis() + ".jpg";
        path = String.format("%s/%s", ShopConfiguration.getInstance().getImageFolder(), picName);
        File dir = new File(ShopConfiguration.getInstance().getImageFolder());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(path);
    }

    /**
     * Sends the image at path to the crop activity with default options; the result returns to
     * onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void cropPhotoInFragment() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CropImageFragmentActivity.class);
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE, ImageUtil.getUriForFile(getActivity(), new File(path)));
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS, new CropImageOptions());
        startActivityForResult(intent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    protected boolean shouldShowLoading() {
        return false;
    }

    /**
     * Receives the public URL of the uploaded image and the type value carried through the upload.
     */
    protected abstract void handleActionAfterPhotoUploaded(String imagePath, int type);
}
