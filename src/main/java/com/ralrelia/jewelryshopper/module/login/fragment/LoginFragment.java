/*
 * Signs a user in by phone number and password. Both fields are pre-filled from the credentials
 * saved in AppPref. A tap on login first asks for the READ_PHONE_STATE permission, and doLogin
 * runs only from the onGranted hook. doLogin validates the input and calls UserProvider.login with
 * this fragment as the callback. On success, the typed credentials are saved, the application's
 * post-login handler runs, and WelcomeActivity replaces the current activity.
 */
package com.ralrelia.jewelryshopper.module.login.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.activity.WelcomeActivity;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.provider.UserProvider;

public class LoginFragment extends BaseFragment implements View.OnClickListener, UserProvider.LoginCallBack {

    private EditText mUsernameText;
    private EditText mPasswordText;

    @Override
    public String getTransactionTag() {
        // Returns null instead of a tag for this fragment's transaction.
        return null;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mUsernameText = (EditText) mRootView.findViewById(R.id.et_username);
        mPasswordText = (EditText) mRootView.findViewById(R.id.et_password);
        mRootView.findViewById(R.id.btn_login).setOnClickListener(this);

        TextView tvForgetPwd = (TextView) mRootView.findViewById(R.id.tv_forget_password);
        tvForgetPwd.setOnClickListener(this);
        // Setting the underline flag on the paint draws the forgot-password text underlined;
        // anti-aliasing is turned back on because setFlags replaces the existing paint flags.
        tvForgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvForgetPwd.getPaint().setAntiAlias(true);

        // The saved info is one string split on a comma: for "user,secret", element 0 fills the
        // username and element 1 fills the password.
        String info = AppPref.getLoginInfo();
        if (!TextUtils.isEmpty(info)) {
            String[] infoArray = info.split(",");
            mUsernameText.setText(infoArray[0]);
            mPasswordText.setText(infoArray[1]);
        }
    }

    @Override
    protected boolean isBackVisible() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected boolean isHeaderLineVisible() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;

            case R.id.tv_forget_password:
                navigateToFindPasswordPage();
                break;

            default:
                break;
        }
    }

    protected void navigateToFindPasswordPage() {
        CommonFragmentActivity.enter(getActivity(), FindPasswordFragment.class.getName(), null);
    }

    private void login() {
        // Only requests the permission; the login itself continues in onGranted.
        checkPermission(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Both fields are trimmed before checking. An invalid phone number returns with no further
     * action here, and an empty password shows the password hint as a dialog.
     */
    protected void doLogin() {
        String username = mUsernameText.getText().toString().trim();
        String password = mPasswordText.getText().toString().trim();

        if (!isValidPhoneNumber(username)) {
            return;
        }

        if (TextUtils.isEmpty(password)) {
            showSingleChoiceDialog(getString(R.string.register_password_hint));
        } else {
            // The progress dialog cannot be cancelled, so the user cannot start a second login
            // while one is in flight; both callbacks dismiss it.
            showPayLoadingProgressWithCancelable(false);
            UserProvider provider = new UserProvider();
            provider.login(username, password, this);
        }
    }

    @Override
    protected void onGranted() {
        super.onGranted();
        doLogin();
    }

    @Override
    public void onLoginSuccess() {
        dismissPayLoadingProgress();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Saves the current field text without trimming, which may differ from the
                    // trimmed values sent to the server.
                    AppPref.saveUserLoginInfo(mUsernameText.getText().toString(), mPasswordText.getText().toString());
                    ApplicationDelegate.getInstance().handleActionAfterLogin();
                    getActivity().startActivity(new Intent(getActivity(), WelcomeActivity.class));
                    // Finishing removes this activity, so back from the welcome screen does not
                    // return to login.
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onError(final String errorMessage) {
        dismissPayLoadingProgress();
        // showToastInThread is used because the error callback may not arrive on the main thread.
        showToastInThread(errorMessage);
    }
}
