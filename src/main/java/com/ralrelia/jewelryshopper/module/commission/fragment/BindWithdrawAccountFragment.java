/*
 * Screen that binds a WeChat account for withdrawals using a phone verification code. WeChat
 * authorization is started through Util, and its code comes back as an EventBus MessageEvent with
 * what 10. CommissionProvider exchanges that code for a WXUserInfo, which is held in mUserInfo.
 * The code button requests a captcha for the shown phone, and the no-argument success callback
 * starts a 60-second countdown; submit sends phone, code and mUserInfo to bindWXAccount. Binding
 * needs mUserInfo from the arguments or the token exchange, and on success it opens
 * WithdrawFragment and leaves.
 */
package com.ralrelia.jewelryshopper.module.commission.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.event.MessageEvent;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.model.WXUserInfo;
import com.ralrelia.jewelryshopper.provider.CommissionProvider;
import com.ralrelia.jewelryshopper.provider.UserProvider;
import com.ralrelia.jewelryshopper.util.Util;
import com.ralrelia.jewelryshopper.widget.SingleChoiceDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 绑定微信提现账号界面
 */
public class BindWithdrawAccountFragment extends BaseFragment implements View.OnClickListener,
        CommissionProvider.CaptchaCallBack, CommissionProvider.WXAccountBindingCallBack, UserProvider.UserCallBack, CommissionProvider.WXAccessTokenCallBack {

    private CommissionProvider mPromotionProvider;
    private TextView mNicknameText;
    private TextView mPhoneText;
    private TextView mCounterText;
    private EditText mCodeText;
    private View mNotAuthorizationView;

    private WXUserInfo mUserInfo;
    private UserProvider mUserProvider;
    /**
     * Phone number from the arguments, passed back unchanged to WithdrawFragment on bind success;
     * methods below use local variables of the same name read from mPhoneText instead.
     */
    private String number;
    /**
     * Amount read from the "captcha" argument key; it is only forwarded to WithdrawFragment.
     */
    private double money;

    /**
     * Argument keys written here must match those read in initViews; the double named captcha is
     * stored there as money.
     */
    public static void enter(Context context, WXUserInfo data, double captcha, String number) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.ralrelia.jewelryshop.Data", data);
        bundle.putDouble("captcha", captcha);
        bundle.putString("number", number);
        CommonFragmentActivity.enter(context, BindWithdrawAccountFragment.class.getName(), bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserProvider = new UserProvider();
        mPromotionProvider = new CommissionProvider();
        // Pairs with unregister in onDestroy, so onEvent receives authorization results only while
        // the fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.layout_bind_withdraw_account;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.label_change_withdraw_account);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mNicknameText = (TextView) mRootView.findViewById(R.id.tv_nickname);
        mNotAuthorizationView = mRootView.findViewById(R.id.tv_not_authorization);
        mNotAuthorizationView.setOnClickListener(this);
        mPhoneText = (TextView) mRootView.findViewById(R.id.tv_phone);
        mCounterText = (TextView) mRootView.findViewById(R.id.tv_get_code);
        mCounterText.setOnClickListener(this);
        mCodeText = (EditText) mRootView.findViewById(R.id.et_verify_code);
        mRootView.findViewById(R.id.btn_submit).setOnClickListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mUserInfo = (WXUserInfo) bundle.getSerializable("com.ralrelia.jewelryshop.Data");
            money = bundle.getDouble("captcha");
            number = bundle.getString("number");
        }
        // Without a WXUserInfo the not-authorized view stays visible, and bindWXAccount refuses to
        // submit until onTokenFetch supplies one.
        if (mUserInfo != null) {
            mNicknameText.setText(mUserInfo.nickname);
            mNotAuthorizationView.setVisibility(View.GONE);
        } else {
            mNotAuthorizationView.setVisibility(View.VISIBLE);
        }
        // An empty number argument falls back to the session user's phone number.
        if (TextUtils.isEmpty(number)) {
            mPhoneText.setText(ApplicationDelegate.getInstance().getUser().userPhoneNumber);
        } else {
            mPhoneText.setText(number);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_not_authorization:
                doAuthorization();
                break;
            case R.id.tv_get_code:
                getCaptcha();
                break;
            case R.id.btn_submit:
                // The code is trimmed, and bindWXAccount rejects it if empty.
                String code = mCodeText.getText().toString().trim();
                bindWXAccount(code);
                break;
        }
    }

    /**
     * 调起微信授权页面
     */
    private void doAuthorization() {
        Util.sendAuthReq(getContext());
    }


    protected void getCaptcha() {
        String phone = mPhoneText.getText().toString().trim();
        // Loading is shown on both branches and dismissed by whichever callback answers.
        showPayLoadingProgress(false);
        if (!TextUtils.isEmpty(phone)) {
            mPromotionProvider.getCaptchaForBinding(phone, this);
        } else {
            // With no phone shown, the user is fetched by id instead. onSuccess(User) fills the
            // phone field with memberName but requests no code, so the button must be pressed
            // again.
            mUserProvider.getUserById(ApplicationDelegate.getInstance().getUser().userId, this);
        }

    }

    protected void startCountDown(final TextView textView) {
        // 60 s in total with 1 s ticks. Each tick keeps the view disabled and shows whole seconds
        // left, for example 42 plus the suffix string when 42500 ms remain.
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long milliseconds) {
                textView.setEnabled(false);
                long remainSeconds = milliseconds / 1000;
                textView.setText(remainSeconds + getString(R.string.session_findpassword_after_getcode_again));
            }

            @Override
            public void onFinish() {
                textView.setEnabled(true);
                textView.setText(R.string.session_findpassword_getcode_text);
            }
        };
        mTimer.start();
    }


    protected CountDownTimer mTimer;

    @Override
    public void onDestroyView() {

        // Cancels the countdown before the view goes, so ticks stop writing to a detached
        // TextView.
        if (mTimer != null)
            mTimer.cancel();

        super.onDestroyView();
    }

    /**
     * Starts the countdown and shows a dialog naming the phone; isResent only picks the message
     * format, and the only call here passes false.
     */
    protected void handleActionAfterGetCode(final boolean isResent) {
        startCountDown(mCounterText);
        String Message = "";
        final String number = mPhoneText.getText().toString().trim();
        String title = getString(R.string.label_verify_code_confirm);
        if (isResent) {
            Message = String.format(getString(R.string.session_findpassword_resend_code_ok_text), number);
        } else {
            Message = String.format(getString(R.string.label_verify_code_already_sent_to_phone), number);
        }

        SingleChoiceDialog.getInstance(getActivity()).showDialog(Message, null, title, null);
    }

    protected void bindWXAccount(String captcha) {

        // Authorization is checked before the code, so a missing WXUserInfo is reported first.
        if (mUserInfo == null) {
            showSingleChoiceDialog("未授权,请先授权");
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            showSingleChoiceDialog(getString(R.string.label_input_verify_code));
        } else {
            // Show loading progress
            showPayLoadingProgress(false);
            String number = mPhoneText.getText().toString().trim();
            mPromotionProvider.bindWXAccount(number, captcha, mUserInfo, this);
        }
    }


    @Subscribe
    public void onEvent(MessageEvent event) {
        if (event != null) {
            switch (event.what) {
                // event 10 carries the WeChat authorization code
                case 10:

                    String code = event.data.toString();
                    // Blank codes are ignored and the screen stays as it is.
                    if (!TextUtils.isEmpty(code)) {
                        getWXAccessToken(code);
                    }

                    break;
            }
        }
    }


    private void getWXAccessToken(String code) {
        showPayLoadingProgress(false);
        mPromotionProvider.getWXAccessTokenV2(code, this);
    }

    @Override
    public void onSuccess(final User user) {
        // Answers getUserById: memberName is written to the phone field on the UI thread, and
        // nothing happens once the fragment has no activity.
        dismissPayLoadingProgress();
        if (user != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPhoneText.setText(user.memberName);
                }
            });
        }
    }

    @Override
    public void onError(String message) {
        // Shared failure callback that only dismisses loading and shows the message; views are
        // left unchanged.
        dismissPayLoadingProgress();
        showToastInThread(message);
    }

    @Override
    public void onTokenFetch(final WXUserInfo userInfo) {
        // Storing userInfo here is what lets bindWXAccount proceed. View changes are posted with
        // runOnUiThread and skipped if the fragment is detached.
        dismissPayLoadingProgress();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUserInfo = userInfo;
                    mNicknameText.setText(userInfo.nickname);
                    mNicknameText.setVisibility(View.VISIBLE);
                    mNotAuthorizationView.setVisibility(View.GONE);
                }
            });


        }
    }

    @Override
    public void onTokenFailure(String message) {
        handleError(message);
    }

    /**
     * Returns the screen to its not-authorized look, while mUserInfo is left unchanged.
     */
    private void handleError(final String message) {
        dismissPayLoadingProgress();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(message);
                    mNicknameText.setVisibility(View.GONE);
                    mNotAuthorizationView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onBindSuccess() {
        dismissPayLoadingProgress();
        // Uses money and number from the arguments, not the phone field, then closes this screen
        // with onBackPressed.
        WithdrawFragment.enter(getActivity(), money, true, number);
        onBackPressed();
    }

    @Override
    public void onSuccess() {
        // No-argument success callback: starts the countdown and shows the code-sent dialog on the
        // UI thread.
        dismissPayLoadingProgress();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleActionAfterGetCode(false);
                }
            });
        }
    }
}
