/*
 * Shows the signed-in user's QR code image and lets them replace it with a photo. The upload
 * button calls getPhoto from BaseUploadPhotoFragment, and the crop flag is switched on in
 * onCreate. Once the photo is uploaded, handleActionAfterPhotoUploaded passes its path to
 * mProvider.updateQRCode with this fragment as the callback. Success shows the returned message
 * and posts an EVENT_REFRESH_QR_CODE event carrying the returned address; an error re-displays the
 * QR code stored on the user. Both callbacks hide the progress dialog and skip their UI work when
 * the fragment has no activity.
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.BaseUploadPhotoFragment;
import com.ralrelia.jewelryshopper.event.MessageEvent;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.provider.UserProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

/**
 * ClassName：WXQRCodeFragment
 * Desc：微信二维码
 */
public class WXQRCodeFragment extends BaseUploadPhotoFragment implements View.OnClickListener,
        UserProvider.QRCodeCallBack {

    protected ImageView mQRImage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wx_qr_code;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, turning on the base class's crop flag for photos picked here.
        isCropPhotoEnabled = true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mQRImage = (ImageView) mRootView.findViewById(R.id.iv_qr_code);
        mRootView.findViewById(R.id.btn_upload).setOnClickListener(this);
        displayQRCode();
    }

    protected void displayQRCode() {
        User user = ApplicationDelegate.getInstance().getUser();
        if (user != null) {
            // Nothing is loaded when no user is signed in, so the image view keeps whatever it
            // showed.
            ImageLoader.getInstance().displayImage(user.qrCode, mQRImage);
        }
    }

    @Override
    public void onClick(View view) {
        getPhoto();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.label_qr_code);
    }

    @Override
    protected void handleActionAfterPhotoUploaded(String imgPath, int hotWidth) {
        mProvider.updateQRCode(imgPath, this);
    }

    @Override
    protected void showImage(Bitmap bitmap) {
        super.showImage(bitmap);
        // The chosen bitmap appears at once, before the upload result; onError replaces it again
        // through displayQRCode.
        mQRImage.setImageBitmap(bitmap);
    }

    @Override
    public void onQRCodeUpdateSuccess(final String avatar, final String msg) {
        dismissPayLoadingProgress();
        if (getActivity() != null) {
            // The toast and the event are sent through runOnUiThread, so they run on the main
            // thread whichever thread delivers this callback.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                    EventBus.getDefault().post(new MessageEvent(avatar, MessageEvent.EVENT_REFRESH_QR_CODE));
                }
            });
        }
    }

    @Override
    public void onError(String errorMessage) {
        super.onError(errorMessage);
        dismissPayLoadingProgress();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayQRCode();
                }
            });
        }
    }
}
