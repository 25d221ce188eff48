/*
 * Lets a newly registered user set an avatar and confirm that a WeChat QR code is uploaded before
 * moving on to the success page. Avatar taps go through the inherited photo picker and upload. The
 * uploaded key is then sent through mProvider.updateAvatar, and this fragment is the callback. The
 * fragment registers on the default EventBus in onCreate and unregisters in onDestroy. While
 * registered, a QR-code refresh event flips isQRCodeSet, which is the only thing that unlocks
 * submit.
 */
package com.ralrelia.jewelryshopper.module.login.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseUploadPhotoFragment;
import com.ralrelia.jewelryshopper.event.MessageEvent;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.module.personal.fragment.WXQRCodeFragment;
import com.ralrelia.jewelryshopper.provider.UserProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CompleteUserInfoFragment extends BaseUploadPhotoFragment implements View.OnClickListener, UserProvider.AvatarCallBack {


    protected ImageView mAvatarImage;
    protected TextView mNicknameText;
    protected TextView mMsgText;
    /**
     * Starts false and is set to true only by onEvent; nothing here resets it, so one refresh
     * event unlocks submit for the life of this fragment.
     */
    protected boolean isQRCodeSet = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_complete_user_info;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mAvatarImage = (ImageView) mRootView.findViewById(R.id.iv_avatar);
        mNicknameText = (TextView) mRootView.findViewById(R.id.tv_nickname);
        mMsgText = (TextView) mRootView.findViewById(R.id.tv_qr_code_msg);

        mAvatarImage.setOnClickListener(this);
        mRootView.findViewById(R.id.btn_submit).setOnClickListener(this);
        mRootView.findViewById(R.id.rl_qr_code).setOnClickListener(this);

        // Pre-fills the nickname and avatar from the globally held user; if no user is stored, the
        // views keep their layout defaults.
        User user = ApplicationDelegate.getInstance().getUser();
        if (user != null) {
            mNicknameText.setText(user.getNickname());
            displayAvatar(user.getAvatar());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;

            case R.id.iv_avatar:
                getPhoto();
                break;

            case R.id.rl_qr_code:
                // Opens the QR-code page without arguments; the page reports back only through the
                // EventBus event handled in onEvent.
                CommonFragmentActivity.enter(getActivity(), WXQRCodeFragment.class.getName(), null);
                break;

            default:
                break;
        }
    }

    /**
     * Gates the move to the success page on isQRCodeSet; until the event arrives, a single-choice
     * dialog asks the user to upload the WeChat QR code first.
     */
    protected void submit() {
        if (isQRCodeSet) {
            CommonFragmentActivity.enter(getActivity(), CompleteUserInfoSuccessFragment.class.getName(), null);
        } else {
            showSingleChoiceDialog("请先上传微信二维码");
        }
    }

    @Override
    protected void handleActionAfterPhotoUploaded(String uploadedPhotoKey, int type) {
        // Called after the inherited upload finishes; passes the upload key, not a URL, to the
        // provider, with this fragment as the AvatarCallBack.
        mProvider.updateAvatar(uploadedPhotoKey, this);
    }

    @Override
    protected void showImage(Bitmap bm) {
        super.showImage(bm);
        mAvatarImage.setImageBitmap(bm);
    }

    @Override
    public void onAvatarUpdateSuccess(final String avatar, final String msg) {
        // The progress dialog is dismissed before the detach check, so it is closed even when the
        // activity is gone.
        dismissPayLoadingProgress();
        if (getActivity() == null) {
            return;
        }

        // The UI work is posted with runOnUiThread, so the callback may arrive on any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
                // Broadcasts the new avatar value so other screens showing the avatar can refresh;
                // this fragment handles only the QR-code event itself.
                EventBus.getDefault().post(new MessageEvent(avatar, MessageEvent.EVENT_REFRESH_AVATAR));
            }
        });
    }

    @Override
    public void onAvatarUpdateFailure(final String msg) {
        dismissPayLoadingProgress();
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg);

                // Reverts the optimistic preview from showImage to the avatar still held in the
                // stored user.
                User user = ApplicationDelegate.getInstance().getUser();
                if (user != null) {
                    displayAvatar(user.getAvatar());
                }
            }
        });
    }

    private void displayAvatar(String avatar) {
        ImageLoader.getInstance().displayImage(avatar, mAvatarImage, ApplicationDelegate.getDisplayImageOptions4Avatar());
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        if (event != null && event.what == MessageEvent.EVENT_REFRESH_QR_CODE) {
            isQRCodeSet = true;
            mMsgText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
