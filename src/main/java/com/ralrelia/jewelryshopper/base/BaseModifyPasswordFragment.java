/*
 * Drives a reset-password screen where the user requests a verification code for a phone number
 * and then submits a new password with it. A click on the resend view validates the number and
 * asks UserProvider for a code, and the provider's callback starts a 60-second lockout of that
 * view. A click on submit checks every field and only then calls setLoginPassword. Provider
 * callbacks are moved onto the UI thread before they touch views, and the countdown is cancelled
 * on destroy.
 */
package com.ralrelia.jewelryshopper.base;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.provider.BaseServiceProvider;
import com.ralrelia.jewelryshopper.provider.UserProvider;

public class BaseModifyPasswordFragment extends BaseFragment implements View.OnClickListener,
		BaseServiceProvider.CaptchaCallBack, UserProvider.PasswordCallback {
	
    protected EditText mNumberText;
    protected EditText mCaptchaText;
    protected EditText mPasswordText;
    protected EditText mConfirmPasswordText;
    protected TextView mSendCaptchaText;
    protected Button mSubmitButton;
    protected UserProvider mProvider = new UserProvider();
    protected CountDownTimer mTimer;
    /**
     * Number saved by the last code request and echoed in the sent toast; submit rereads the field
     * instead.
     */
    protected String phone;
    protected String code;

    @Override
    protected void initViews() {
        mNumberText = (EditText) mRootView.findViewById(R.id.et_number);
        mCaptchaText = (EditText) mRootView.findViewById(R.id.et_captcha);
        mPasswordText = (EditText) mRootView.findViewById(R.id.et_password);
        mConfirmPasswordText = (EditText) mRootView.findViewById(R.id.et_confirm_password);
        mSendCaptchaText = (TextView) mRootView.findViewById(R.id.btn_resend_code);
        mSendCaptchaText.setOnClickListener(this);
        mSubmitButton = (Button) mRootView.findViewById(R.id.btn_submit);
        mSubmitButton.setOnClickListener(this);
        // A null or empty label keeps the text defined in the layout.
        if (!TextUtils.isEmpty(getButtonText())) {
        	mSubmitButton.setText(getButtonText());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_modify_password;
    }
    
    protected String getButtonText() {
    	return null;
    }

    @Override
    protected String getTitleText() {
        return "设置新密码";
    }

    /**
     * Counts down 60 000 ms in 1 000 ms ticks, so with 42 000 ms left the view reads 42 followed
     * by the suffix resource. The previous timer is cancelled first so two timers never write to
     * the view.
     */
    protected void startCountDown(final TextView textView) {
        mSendCaptchaText.setEnabled(false);
        cancelTimer();
        mTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                textView.setEnabled(false);
                textView.setText((millisUntilFinished / 1000) + getString(R.string.session_findpassword_after_getcode_again));
            }
            public void onFinish() {
                textView.setEnabled(true);
                textView.setText(R.string.session_findpassword_getcode_text);
                mSendCaptchaText.setEnabled(true);
            }
        };
        mTimer.start();
    }

    /**
     * phone is assigned before the check, and the request is sent only for a number that
     * isValidPhoneNumber accepts.
     */
    protected void getCaptcha() {
        phone = mNumberText.getText().toString().trim();
        if(isValidPhoneNumber(phone)) {
            mProvider.getCaptcha4FindPassword(phone, this);
        }
    }

    protected void cancelTimer() {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        cancelTimer();
        super.onDestroy();
    }

    protected void handleActionAfterGetCode() {
        startCountDown(mSendCaptchaText);
        String title = String.format("已将验证码发送到：%s", phone);
        showToast(title);
    }

    @Override
    public void onCaptchaFetch() {
        // If the fragment has left its activity, the callback is dropped and no lockout starts.
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleActionAfterGetCode();
                }
            });
        }
    }

    @Override
    public void onError(String errorMessage) {
        showToastInThread(errorMessage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.btn_resend_code:
                getCaptcha();
                break;
        }
    }

    /**
     * Checks run in order and the first failure shows its toast and stops: number, code, password,
     * confirmation, both passwords valid, then both equal. All values are trimmed first, so
     * surrounding spaces never count.
     */
    protected void submit() {
        final String number = mNumberText.getText().toString().trim();
        String password = mPasswordText.getText().toString().trim();
        String confirmPassword = mConfirmPasswordText.getText().toString().trim();
        String captcha =  mCaptchaText.getText().toString().trim();
        if(!isValidPhoneNumber(number)) {
            showToast("请输入正确的手机号码");
        } else if(TextUtils.isEmpty(captcha)) {
            showToast("请输入验证码");
        } else if(TextUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else if(TextUtils.isEmpty(confirmPassword)) {
            showToast("请再次输入密码");
        } else if (!isValidPassword(password) || !isValidPassword(confirmPassword)){
            showToast("输入错误，请输入6-20位字母数字组合密码");
        } else if (!password.contentEquals(confirmPassword)){
            showToast("两次填写密码不一致，请重新检查填写");
        } else {
        	mProvider.setLoginPassword(number, captcha, password, this);
        }
    }

    /**
     * Moves to the UI thread before calling onModifySuccess, and does nothing if the fragment is
     * detached.
     */
    @Override
    public void onSuccess(String msg) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onModifySuccess();
                }
            });
        }
    }
    
    /**
     * Empty hook for subclasses to act once the new password is accepted.
     */
    protected void onModifySuccess() {
    	
    }
}
