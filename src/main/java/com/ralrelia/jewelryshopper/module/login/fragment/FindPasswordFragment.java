/*
 * After a successful password reset, opens the password-changed confirmation page, then calls
 * onBackPressed on this fragment.
 */
package com.ralrelia.jewelryshopper.module.login.fragment;

import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseModifyPasswordFragment;

public class FindPasswordFragment extends BaseModifyPasswordFragment {
    @Override
    protected void onModifySuccess() {
        super.onModifySuccess();
        CommonFragmentActivity.enter(getActivity(), ModifyPasswordSuccessFragment.class.getName(), null);
        onBackPressed();
    }
}
