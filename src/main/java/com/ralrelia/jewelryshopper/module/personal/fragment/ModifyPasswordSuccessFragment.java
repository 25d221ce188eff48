/*
 * Builds the screen shown after a password change: the title and the tv_success label are set to
 * the same fixed text.
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.BaseModifyPasswordSuccessFragment;

public class ModifyPasswordSuccessFragment extends BaseModifyPasswordSuccessFragment {

    @Override
    protected void initViews() {
        super.initViews();

        TextView mSuccess = (TextView) mRootView.findViewById(R.id.tv_success);
        mSuccess.setText("修改成功");
    }

    @Override
    protected String getTitleText() {
        return "修改成功";
    }
}
