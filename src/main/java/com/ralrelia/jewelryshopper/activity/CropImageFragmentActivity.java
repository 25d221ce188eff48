/*
 * Shows a crop view above a two-button bar and loads the picture named in the intent. Cancel
 * returns RESULT_CANCELED with no data. Confirm writes the cropped bitmap to a new file in the
 * cache directory and returns a CropImage.ActivityResult holding either that file's Uri or the
 * exception.
 */
package com.ralrelia.jewelryshopper.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Crops the picture given under CropImage.CROP_IMAGE_EXTRA_SOURCE and answers the cropped image
 * as a file under CropImage.CROP_IMAGE_EXTRA_RESULT.
 */
public class CropImageFragmentActivity extends BaseFragmentActivity {

    private CropImageView mCropImageView;
    private CropImageOptions mOptions;

    @Override
    protected void onShopActivityCreate(Bundle savedInstanceState) {
        super.onShopActivityCreate(savedInstanceState);
        // Caller-supplied options decide the output format and quality used in crop. Without them
        // the library's defaults apply.
        mOptions = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        if (mOptions == null) {
            mOptions = new CropImageOptions();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mCropImageView = new CropImageView(this);
        // Height 0 with weight 1 lets the crop view take all the height the button bar leaves.
        root.addView(mCropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER);
        bar.addView(button("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }));
        bar.addView(button("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        }));
        root.addView(bar);
        setContentView(root);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        mCropImageView.setImageUriAsync(source);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void crop() {
        Bitmap cropped = mCropImageView.getCroppedImage();
        // A null bitmap ends as a plain cancel, so the caller gets no ActivityResult to read.
        if (cropped == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // The millisecond timestamp gives each crop its own file name, so earlier results are not
        // overwritten.
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        Exception error = null;
        // The stream is closed even on failure. Any exception, including one from opening the
        // file, is kept and returned in the result rather than thrown.
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(mOptions.outputCompressFormat, mOptions.outputCompressQuality, out);
        } catch (Exception e) {
            error = e;
        }
        Intent data = new Intent();
        data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(error == null ? Uri.fromFile(file) : null, error));
        // A failed write still sends the data, so the caller can read the error even though the
        // code is RESULT_CANCELED.
        setResult(error == null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        finish();
    }
}
