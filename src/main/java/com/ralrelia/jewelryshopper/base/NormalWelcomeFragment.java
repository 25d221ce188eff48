/*
 * Plain splash screen that, once the permission check grants access, waits 2 seconds and then
 * routes to login when no user is cached or to the home page otherwise, closing itself with
 * onBackPressed in both cases. A signed-in user is also reported to the Umeng analytics agent by
 * user id. onDestroy cancels the pending route so it cannot run after teardown.
 */
package com.ralrelia.jewelryshopper.base;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.activity.MainActivity;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.module.login.fragment.LoginFragment;
import com.umeng.analytics.MobclickAgent;

public class NormalWelcomeFragment extends BaseFragment {

    private final static String TAG = "NormalWelcomeFragment";

    private Handler mHandler = new Handler();

    @Override
    public String getTransactionTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_normal_launcher;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The route is scheduled only from onGranted, after this check succeeds.
        checkPermissions(new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                .permission.READ_PHONE_STATE, Manifest.permission.CAMERA,});
    }

    private void handleNormalSplashAction() {
        mHandler.postDelayed(mNormalSplashRunnable, 2000);
    }

    private Runnable mNormalSplashRunnable = new Runnable() {
        @Override
        public void run() {
            User user = ApplicationDelegate.getInstance().getUser();
            if (user == null) {
                navigateToLoginPage();
            } else {
                // Ties analytics sessions to this user id, converted to a string.
                MobclickAgent.onProfileSignIn(String.valueOf(user.userId));
                getActivity().startActivity(MainActivity.getHomePageIntent(getActivity(), null));
                onBackPressed();
            }
        }
    };

    private void navigateToLoginPage() {
        // The login screen becomes the root of a fresh task, and the activities below it are
        // cleared.
        CommonFragmentActivity.enter(getActivity(), LoginFragment.class.getName(), null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        onBackPressed();
    }

    @Override
    protected boolean isHeaderVisible() {
        return false;
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mNormalSplashRunnable);
        }
        ApplicationDelegate.unbindDrawables(mBaseRootView);
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onGranted() {
        super.onGranted();
        handleNormalSplashAction();
    }
}
