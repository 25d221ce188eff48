/*
 * Shows the screen that confirms a password change; the enter button and the back key both restart
 * the app at LoginFragment in a fresh task.
 */
package com.ralrelia.jewelryshopper.base;

import android.content.Intent;
import android.view.View;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.module.login.fragment.LoginFragment;

public class BaseModifyPasswordSuccessFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_modify_password_success;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mRootView.findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * CLEAR_TASK together with NEW_TASK empties the current task, so the login screen becomes its
     * only entry and back cannot return here.
     */
    protected void navigateToLoginPage() {
        CommonFragmentActivity.enter(getActivity(), LoginFragment.class.getName(), null, Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Navigation happens first, then the base result is returned unchanged.
     */
    @Override
    public boolean onBackPressed() {
        navigateToLoginPage();
        return super.onBackPressed();
    }

}
