/*
 * Login-flow version of the QR-code page. It shows a locally cropped image, passed in as a file
 * path, instead of an existing QR code. The upload link is made visible, and the main button is
 * relabelled to go to the home page. Back presses are swallowed. When the inherited upload flow
 * reports a token, the stored file is handled on the UI thread.
 */
package com.ralrelia.jewelryshopper.module.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.activity.MainActivity;
import com.ralrelia.jewelryshopper.module.personal.fragment.WXQRCodeFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WXQRCodeFragment4Login extends WXQRCodeFragment {

    public static void enter(Context context, String path) {
        Bundle bundle = new Bundle();
        // The bundle key "type" carries the file path; onCreate reads it back under the same key
        // into the inherited path field.
        bundle.putString("type", path);
        CommonFragmentActivity.enter(context, WXQRCodeFragment4Login.class.getName(), bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            path = bundle.getString("type");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        View tvUpload = mRootView.findViewById(R.id.tv_upload);
        // The upload link is made visible on this page and uses this fragment as its click
        // listener.
        tvUpload.setVisibility(View.VISIBLE);
        tvUpload.setOnClickListener(this);
        ((Button) mRootView.findViewById(R.id.btn_upload)).setText("进入首页");
    }

    @Override
    protected boolean isBackVisible() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true without navigating anywhere.
        return true;
    }

    @Override
    protected void displayQRCode() {
        if (!TextUtils.isEmpty(path)) {
            ImageLoader.getInstance().displayImage(String.format("file:///%s", path), mQRImage);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_upload:
                getPhoto();
                break;

            case R.id.btn_upload:
                // Starts the home page on top of this activity without finishing it.
                getActivity().startActivity(MainActivity.getHomePageIntent(getActivity(), null));
                break;

            default:
                break;
        }
    }

    @Override
    public void onUploadTokenFetch(String token) {
        super.onUploadTokenFetch(token);
        if (getActivity() == null) {
            return;
        }

        // The token may arrive off the main thread, so handlePhotoFromFile is posted to the UI
        // thread; a detached fragment skips it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handlePhotoFromFile();
            }
        });

    }
}
