/*
 * Final page of the profile-completion flow: both the enter button and the back key open the login
 * screen in a fresh task.
 */
package com.ralrelia.jewelryshopper.module.login.fragment;

import android.content.Intent;
import android.view.View;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseFragment;

public class CompleteUserInfoSuccessFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_complete_user_info_success;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mRootView.findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToLoginPage();
            }
        });
    }

    protected void navigateToLoginPage(){
        // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so back from
        // login cannot return to these completion pages.
        CommonFragmentActivity.enter(getActivity(), LoginFragment.class.getName(), null,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    public boolean onBackPressed() {
        navigateToLoginPage();
        // Navigates first and then returns true.
        return true;
    }
}
