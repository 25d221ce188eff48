/*
 * A real-name verification form for withdrawals. It collects name, ID number and a phone code,
 * then submits them through CommissionProvider. This fragment is the listener for several provider
 * callbacks; their UI work is posted with runOnUiThread, and the loading progress shown before
 * each request is dismissed in them. The no-argument onSuccess starts a 60-second countdown on the
 * get-code label and shows a sent-code dialog. onCertifySuccess opens PayOneCentFragment with the
 * withdrawal amount.
 */
package com.ralrelia.jewelryshopper.module.commission.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.provider.CommissionProvider;
import com.ralrelia.jewelryshopper.provider.UserProvider;
import com.ralrelia.jewelryshopper.widget.SingleChoiceDialog;

public class WithdrawCertificationFragment extends BaseFragment implements View.OnClickListener, CommissionProvider.CaptchaCallBack, CommissionProvider.RealCertificationCallBack, UserProvider.UserCallBack{
    private UserProvider mUserProvider = new UserProvider();
    private CommissionProvider mCommissionProvider = new CommissionProvider();
    private EditText mRealNameText;
    private EditText mIDText;
    private EditText mCodeText;
    private TextView mCounterText;
    private TextView mPhoneText;
    /**
     * Filled from the "number" argument when present. The phone label falls back to the signed-in
     * user's number otherwise.
     */
    private String number;

    /**
     * Kept so cancelTimer can stop it. It is null when no countdown has been started or after
     * cancelling.
     */
    protected CountDownTimer mTimer;

    /**
     * Only the amount is packed. It is later forwarded to PayOneCentFragment.
     */
    public static void enter(Context context, double money) {
        Bundle bundle = new Bundle();
        bundle.putDouble("money", money);
        CommonFragmentActivity.enter(context, WithdrawCertificationFragment.class.getName(), bundle);
    }

    /**
     * Read from arguments in initViews. Bundle.getDouble yields 0.0 if the key is absent.
     */
    private double money;

    @Override
    protected String getTitleText() {
        return "实名认证";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_withdraw_certification;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mRootView.findViewById(R.id.btn_pay).setOnClickListener(this);
        mPhoneText = (TextView) mRootView.findViewById(R.id.tv_phone);
        mRealNameText = (EditText) mRootView.findViewById(R.id.et_real_name);
        mIDText = (EditText) mRootView.findViewById(R.id.et_ID);
        mCodeText = (EditText) mRootView.findViewById(R.id.et_verify_code);
        mCounterText = (TextView) mRootView.findViewById(R.id.tv_get_code);
        mCounterText.setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            number = bundle.getString("number");
            money = bundle.getDouble("money");
        }
        // enter() never puts "number", so screens opened through it show the user's stored phone
        // number.
        if (TextUtils.isEmpty(number)) {
            mPhoneText.setText(ApplicationDelegate.getInstance().getUser().userPhoneNumber);
        } else {
            mPhoneText.setText(number);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                payOneCent();
                break;
            case R.id.tv_get_code:
                getCaptcha();
                break;
            default:
                break;
        }

    }



    /**
     * Fields are checked in order: name, ID, then code. The first empty one shows a dialog and
     * stops. The phone is taken from the displayed label, not checked.
     */
    private void payOneCent() {
        String realName = mRealNameText.getText().toString().trim();
        String ID = mIDText.getText().toString().trim();
        String code = mCodeText.getText().toString().trim();
        String number = mPhoneText.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            showSingleChoiceDialog("请输入姓名");
        } else if (TextUtils.isEmpty(ID)) {
            showSingleChoiceDialog("请输入身份证号码");
        } else if (TextUtils.isEmpty(code)) {
            showSingleChoiceDialog("请输入验证码");
        } else {
            showPayLoadingProgress(false);
            mCommissionProvider.doRealCertificationV2(number, code, realName, ID, this);
        }

    }

    /**
     * With an empty phone label nothing happens: no request is made and no message is shown.
     */
    protected void getCaptcha() {
        String phone = mPhoneText.getText().toString().trim();
        if (!TextUtils.isEmpty(phone)) {
            showPayLoadingProgress(false);
            mCommissionProvider.getCaptchaForCertification(phone, this);
        }
    }

    @Override
    public void onSuccess(final User user) {
        dismissPayLoadingProgress();
        if(user != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPhoneText.setText(user.userPhoneNumber);
                }
            });
        }
    }

    @Override
    public void onError(String errorMessage) {
        dismissPayLoadingProgress();
        showToastInThread(errorMessage);
    }


    /**
     * Clears the field after cancelling, so repeated calls do nothing further.
     */
    protected void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer so its ticks no longer update this fragment's views after it is
        // destroyed.
        cancelTimer();
        super.onDestroy();
    }

    @Override
    public void onSuccess() {
        dismissPayLoadingProgress();
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleActionAfterGetCode(false);
                }
            });
        }
    }


    /**
     * The again flag picks the resend wording. The shown call passes false. Both texts are
     * formatted with the displayed phone number.
     */
    protected void handleActionAfterGetCode(boolean again) {
        startCountDown(mCounterText);
        String phoneNumber = mPhoneText.getText().toString().trim();
        String btnconfirm = getString(R.string.label_verify_code_confirm);
        String content;
        if(again) {
            content = String.format(getString(R.string.session_findpassword_resend_code_ok_text), phoneNumber);
        } else {
            content = String.format(getString(R.string.label_verify_code_already_sent_to_phone), phoneNumber);
        }
        SingleChoiceDialog.getInstance(getActivity()).showDialog(content, null, btnconfirm, null);
    }

    protected void startCountDown(final TextView btn) {
        // Runs for 60000 ms and ticks every 1000 ms, keeping the label disabled. For example,
        // 45500 ms left shows 45 (integer division) plus the suffix string. onFinish re-enables
        // the label with its original text.
        mTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                btn.setEnabled(false);
                btn.setText((millisUntilFinished / 1000) + getString(R.string.session_findpassword_after_getcode_again));
            }

            @Override
            public void onFinish() {
                btn.setEnabled(true);
                btn.setText(R.string.session_findpassword_getcode_text);
            }
        };
        mTimer.start();
    }

    @Override
    public void onCertifySuccess() {
        dismissPayLoadingProgress();
        PayOneCentFragment.enter(getActivity(), money);
        onBackPressed();
    }
}
