/*
 * Splash screen that shows the signed-in user's company name and logo, then routes to login or
 * home once permissions are granted. The company details come from the cached user when its
 * companyName is set, and otherwise from a UserProvider lookup by user id that updates the views
 * on the UI thread. After checkPermissions leads to onGranted, a runnable posted 6 seconds later
 * opens the login page when no user is cached or the home page otherwise, then leaves the splash
 * with onBackPressed. onDestroy removes that runnable so it cannot fire after the fragment is
 * gone.
 */
package com.ralrelia.jewelryshopper.base;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.activity.MainActivity;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.module.login.fragment.LoginFragment;
import com.ralrelia.jewelryshopper.provider.UserProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CompanyWelcomeFragment extends BaseFragment {
    private final static String TAG = "CompanyWelcomeFragment";

    private TextView mCompanyNameText;
    private ImageView mLogoImage;
    private UserProvider mProvider = new UserProvider();
    private Handler mHandler = new Handler();

    @Override
    public String getTransactionTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_company_launcher;
    }

    @Override
    protected void initViews() {
        // 状态栏透明的前提下activity内容顶部预留空白
        getActivity().getWindow().getDecorView().setFitsSystemWindows(true);
        super.initViews();

        mCompanyNameText = (TextView) mRootView.findViewById(R.id.tv_version);
        mLogoImage = (ImageView) mRootView.findViewById(R.id.iv_logo);

        User user = ApplicationDelegate.getInstance().getUser();
        // With no cached user, nothing is set here and the name and logo stay as the layout
        // defines them.
        if (user != null) {
            // A null companyName triggers a fresh lookup by id; otherwise the cached name and logo
            // are used directly.
            if (user.companyName != null) {
                mCompanyNameText.setText(user.companyName);
                ImageLoader.getInstance().displayImage(user.companyLogo, mLogoImage, ApplicationDelegate.getDisplayImageOptions4CompanyLogo());
            } else {
                mProvider.getUserById(user.userId, new UserProvider.UserCallBack() {
                    @Override
                    public void onSuccess(final User user) {
                        if (getActivity() != null) {
                            // The callback's thread is not relied on: the update is posted to the
                            // UI thread and skipped once the fragment has no activity.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCompanyNameText != null) {
                                        mCompanyNameText.setText(user.companyName);
                                    }
                                    if (mLogoImage != null) {
                                        ImageLoader.getInstance().displayImage(user.companyLogo, mLogoImage, ApplicationDelegate.getDisplayImageOptions4CompanyLogo());
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // do nothing
                    }
                });
            }
        }

        checkPermissions(new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                .permission.READ_PHONE_STATE, Manifest.permission.CAMERA,});
    }

    private void handleNormalSplashAction() {
        // Delay of 6000 ms; the pending post is cancelled in onDestroy.
        mHandler.postDelayed(mNormalSplashRunnable, 6000);
    }

    private Runnable mNormalSplashRunnable = new Runnable() {
        @Override
        public void run() {
            // The user is read again when the delay ends, not at the moment it was scheduled.
            User user = ApplicationDelegate.getInstance().getUser();
            if (user == null) {
                navigateToLoginPage();
            } else {
                getActivity().startActivity(MainActivity.getHomePageIntent(getActivity(), null));
                onBackPressed();
            }
        }
    };

    private void navigateToLoginPage() {
        // NEW_TASK together with CLEAR_TASK makes the login screen the root of a fresh task,
        // dropping the activities below it.
        CommonFragmentActivity.enter(getActivity(), LoginFragment.class.getName(), null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        onBackPressed();
    }

    @Override
    protected boolean isHeaderVisible() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Removing the pending runnable keeps it from calling getActivity() after the fragment is
        // destroyed; drawables are then unbound and a garbage collection is requested.
        if (mHandler != null) {
            mHandler.removeCallbacks(mNormalSplashRunnable);
        }
        ApplicationDelegate.unbindDrawables(mBaseRootView);
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * Navigation starts only after the permission check reports success through this hook.
     */
    @Override
    protected void onGranted() {
        super.onGranted();
        handleNormalSplashAction();
    }
}
