/*
 * Shows the signed-in user's profile screen: avatar, nickname, company name, four personal
 * attributes, a completeness percentage in the title and a WeChat QR code area. initView sets up
 * click handlers and fills the screen from the user cached in ApplicationDelegate. Each onResume
 * asks UserProvider to fetch that user by id, and onSuccess then redraws the screen on the UI
 * thread through showUserInfo. Clicks open the edit screen or go back. Taps on the QR code go
 * either to an upload-tips web page or to WXQRCodeFragment, depending on
 * User.isUserInfoCompleted().
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.material.BaseNewFragment;
import com.ralrelia.jewelryshopper.base.material.FullScreenActivity;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.module.login.fragment.QRCodeTipsFragment;
import com.ralrelia.jewelryshopper.provider.UserProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人信息
 */
public class PersonInfoFragment extends BaseNewFragment implements View.OnClickListener, UserProvider.UserCallBack {

    /**
     * The "%d%%" ending prints the integer followed by a literal percent sign, so a progress of 80
     * is shown as "...80%".
     */
    private static final String FORMAT_TITLE = "个人信息完整度：%d%%";
    private static final String EMPTY_VALUE = "";
    /**
     * One provider serves every onResume request, and its results come back through this
     * fragment's UserCallBack methods.
     */
    private UserProvider mProvider = new UserProvider();

    /**
     * Opens this fragment inside FullScreenActivity with an empty argument bundle.
     */
    static public void enter(Context context) {
        Bundle bundle = new Bundle();
        FullScreenActivity.start(context, PersonInfoFragment.class.getName(), bundle);
    }

    @BindView(R.id.clBack)
    View clBack;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;

    @BindView(R.id.tv_nickname)
    TextView tvNickName;

    @BindView(R.id.tv_company_name)
    TextView tvCompanyName;

    @BindView(R.id.iv_qr_code)
    ImageView ivQrcode;

    @BindView(R.id.tvClickReplace)
    TextView tvClickReplaceQr;

    @BindView(R.id.tvEdit)
    TextView tvEditInfo;

    @BindView(R.id.tvSex)
    TextView tvSex;

    @BindView(R.id.tvAgeRang)
    TextView tvAgeRange;

    @BindView(R.id.tvWorkYears)
    TextView tvWorkYears;

    @BindView(R.id.tvMaritalStatus)
    TextView tvMaritalStatus;

    @Override
    protected void initView() {
        super.initView();
        clBack.setOnClickListener(this);
        tvEditInfo.setOnClickListener(this);
        // Underlines the replace link. setFlags replaces all paint flags, including anti-aliasing,
        // so anti-aliasing is turned back on right after.
        tvClickReplaceQr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvClickReplaceQr.getPaint().setAntiAlias(true);
        tvClickReplaceQr.setOnClickListener(this);
        ivQrcode.setOnClickListener(this);
        // Draws from the cached user straight away, so the screen is filled before the refresh
        // started in onResume returns.
        User user = ApplicationDelegate.getInstance().getUser();
        showUserInfo(user);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View mStateBarFixer = view.findViewById(R.id.status_bar_fix);
        // Sizes the placeholder view to the status bar height, so content in the full-screen
        // layout starts below the status bar.
        mStateBarFixer.setLayoutParams( new ConstraintLayout.LayoutParams( ConstraintLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(getActivity())));
    }

    /**
     * 显示性别、年龄段、工作年限和婚姻状况
     */
    private void updateData(){
        // Reads the user held by ApplicationDelegate rather than a passed-in User. An empty field
        // is set to EMPTY_VALUE, so text left from an earlier render is cleared.
        User user = ApplicationDelegate.getInstance().getUser();
        tvSex.setText(TextUtils.isEmpty(user.sex) ? EMPTY_VALUE : user.sex);
        tvAgeRange.setText(TextUtils.isEmpty(user.agePart) ? EMPTY_VALUE : user.agePart);
        tvWorkYears.setText(TextUtils.isEmpty(user.workTime) ? EMPTY_VALUE : user.workTime);
        tvMaritalStatus.setText(TextUtils.isEmpty(user.marriageState) ? EMPTY_VALUE : user.marriageState);
    }

    @Override
    public void onResume() {
        super.onResume();
        User user = ApplicationDelegate.getInstance().getUser();
        if(user != null){
            // Refreshes every time the screen becomes visible, such as after returning from the
            // edit screen, so saved edits show up. When no user is cached, no request is made.
            mProvider.getUserById(user.userId,this);
        }
    }

    protected void displayQRCode() {
        User user = ApplicationDelegate.getInstance().getUser();
        if (null != user) {
            // Until the profile counts as complete, a gray bordered placeholder is shown instead
            // of the stored QR image.
            if (!User.isUserInfoCompleted()) {
                ivQrcode.setImageResource(R.drawable.shape_gray_border_button_without_corner);
            } else {
                ImageLoader.getInstance().displayImage(user.qrCode, ivQrcode);
            }
        }
    }

    private void displayAvatar(String avatar) {
        ImageLoader.getInstance().displayImage(avatar, ivAvatar, ApplicationDelegate.getDisplayImageOptions4Avatar());
    }

    private void showUserInfo(User user) {
        tvNickName.setText(user.getNickname());
        if (TextUtils.isEmpty(user.avatar)) {
            ivAvatar.setImageResource(R.mipmap.ic_default_avatar);
        } else {
            displayAvatar(user.getAvatar());
        }
        updateData();
        // The stored login info is a comma-separated string whose first element is shown as the
        // company name. With no stored info, the company text is left unchanged.
        String info = AppPref.getLoginInfo();
        if (!TextUtils.isEmpty(info)) {
            String[] infoArray = info.split(",");
            tvCompanyName.setText(infoArray[0]);
        }
        tvTitle.setText(String.format(FORMAT_TITLE, user.getCompleteProgress()));
        displayQRCode();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_person_info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvEdit:
                BasicPersonInfoEditFragment.enter(getActivity());
                break;
            case R.id.iv_qr_code:
            case R.id.tvClickReplace:
                // Uses the same completeness check as displayQRCode, so the tap matches what the
                // image shows. An incomplete profile gets the upload guide page on the web service
                // host, as in "<host>/jchH5/QRCode/index.html". A complete one opens
                // WXQRCodeFragment.
                if (!User.isUserInfoCompleted()) {
                    PromotionItem item = new PromotionItem();
                    item.name = "上传微信二维码";
                    item.H5url = String.format("%s/jchH5/QRCode/index.html",
                            ShopConfiguration.getInstance().getWebServiceHost(true));
                    QRCodeTipsFragment.enter(getActivity(), item);
                } else {
                    CommonFragmentActivity.enter(getActivity(), WXQRCodeFragment.class.getName(), null);
                }
                break;
            case R.id.clBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(final User user) {
        if (null != user) {
            // A null activity means the fragment is no longer attached, so the result is dropped.
            // Otherwise the redraw is posted with runOnUiThread, because view updates must run on
            // the main thread.
            if (null != getActivity()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUserInfo(user);
                    }
                });
            }
        }
    }

    @Override
    public void onError(String errorMessage) {

    }
}
