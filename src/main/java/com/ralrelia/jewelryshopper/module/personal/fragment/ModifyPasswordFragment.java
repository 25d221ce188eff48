/*
 * Builds the password change screen on the base form. The logged-in user's phone number fills the
 * number field and locks it. On success it opens the success screen and closes itself.
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import android.text.TextUtils;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseModifyPasswordFragment;
import com.ralrelia.jewelryshopper.model.User;

public class ModifyPasswordFragment extends BaseModifyPasswordFragment {
    @Override
    protected String getButtonText() {
        return "提交修改";
    }

    @Override
    protected void onModifySuccess() {
        super.onModifySuccess();
        // The success screen is started with no arguments, then this form is closed through
        // onBackPressed().
        CommonFragmentActivity.enter(getActivity(), ModifyPasswordSuccessFragment.class.getName(), null);
        onBackPressed();
    }

    @Override
    protected void initViews() {
        super.initViews();

        User user = ApplicationDelegate.getInstance().getUser();
        // With no logged-in user or an empty number, the field stays editable and empty for manual
        // entry.
        if (user != null && !TextUtils.isEmpty(user.userPhoneNumber)) {
            mNumberText.setText(user.userPhoneNumber);
            mNumberText.setEnabled(false);
        }else{
            mNumberText.setEnabled(true);
        }
    }
}
