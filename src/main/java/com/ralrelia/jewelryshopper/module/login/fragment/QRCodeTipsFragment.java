/*
 * Web page that guides the user through adding a QR code. When the page posts a JSON message with
 * type 1, an image is picked from the gallery and copied into a timestamped JPEG in the app image
 * folder. That copy is sent to the crop activity, and the cropped file's path goes to
 * WXQRCodeFragment4Login. The field path links saveImage, getTempFile and cropPhotoInFragment: it
 * holds the copied file and is null when the copy fails.
 */
package com.ralrelia.jewelryshopper.module.login.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.activity.CropImageFragmentActivity;
import com.ralrelia.jewelryshopper.base.PromotionWebFragment;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.util.ImageUtil;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class QRCodeTipsFragment extends PromotionWebFragment {

    /**
     * Request code for the gallery pick; the crop step uses the cropper library's own request
     * code.
     */
    public static final int PICK_PHOTO = 3021;

    public static void enter(Context context, PromotionItem item) {
        Bundle bundle = new Bundle();
        // The promotion item travels in the argument bundle under this fixed key.
        bundle.putSerializable("com.ralrelia.jewelryshop.Data", item);
        CommonFragmentActivity.enter(context, QRCodeTipsFragment.class.getName(), bundle);
    }

    @Override
    protected String onWebResponse(String message) {
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject data = new JSONObject(message);
                int type = data.getInt("type");
                if (type == 1) {
                    pickImageInFragment();
                }
            } catch (Exception e) {
                showToast(getString(R.string.label_getting_data_fail));
            }
        }
        return "";
    }

    @Override
    protected boolean isRightIconVisible() {
        return false;
    }

    @Override
    protected String getUrl() {
        // Without an item, the page gets an empty URL.
        return mItem == null ? "" : mItem.H5url;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // This check runs before the request code is looked at, so any cancelled or failed result
        // shows the photo error toast.
        if (resultCode != Activity.RESULT_OK) {
            showErrorInGettingPhoto();
            return;
        }

        switch (requestCode) {
            case PICK_PHOTO:
                // saveImage sets path only when the copy succeeds, so a null path here means no
                // URI or a failed copy.
                saveImage(intent == null ? null : intent.getData());
                if (path == null) {
                    showErrorInGettingPhoto();
                    break;
                }
                cropPhotoInFragment();
                break;

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(intent);
                // The cropped image's file path is passed to the login QR-code page, which loads
                // it as a local file.
                WXQRCodeFragment4Login.enter(getActivity(), result.getUri().getPath());
                break;

            default:
                break;
        }
    }

    protected void showErrorInGettingPhoto() {
        showToast(getString(R.string.label_fail_in_getting_photo));
    }

    public void pickImageInFragment() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, PICK_PHOTO);
    }

    protected String path;

    public void cropPhotoInFragment() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CropImageFragmentActivity.class);
        // The source is passed as a URI built by ImageUtil from the copied file, not from the
        // picker's original URI.
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE, ImageUtil.getUriForFile(getActivity(), new File(path)));
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS, new CropImageOptions());
        startActivityForResult(intent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    protected void saveImage(Uri uri) {
        // Cleared first so an old path never survives a new pick.
        path = null;
        if (uri == null) {
            return;
        }

        try {
            // getTempFile already sets path, so the catch below must clear it again when opening
            // or copying fails.
            File tempFile = getTempFile();

            // try-with-resources closes both streams, because copyStream does not close them.
            try (InputStream is = getActivity().getContentResolver().openInputStream(uri);
                 FileOutputStream fos = new FileOutputStream(tempFile)) {
                copyStream(is, fos);
            }
        } catch (Exception e) {
            path = null;
        }
    }

    protected File getTempFile() {
        String name = System.currentTimeMillis() + ".jpg";
        // For example, millis 1700000000000 gives the path folder/1700000000000.jpg; the folder is
        // created, with any missing parents, if it does not exist.
        path = String.format("%s/%s", ShopConfiguration.getInstance().getImageFolder(), name);
        File file = new File(ShopConfiguration.getInstance().getImageFolder());
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(path);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; a 2500-byte input is written as 1024, 1024
     * and 452 bytes. Neither stream is flushed or closed here.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead = 0;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }
}
