/*
 * Confirmation screen opened after a successful withdrawal. enter stores the amount under "money",
 * initViews formats it into the tips text, and the button closes the screen through onBackPressed.
 */
package com.ralrelia.jewelryshopper.module.commission.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseFragment;

public class WithdrawSuccessFragment extends BaseFragment {


    public static void enter(Context context, double moneyToWithdraw) {
        Bundle bundle = new Bundle();
        bundle.putDouble("money", moneyToWithdraw);
        CommonFragmentActivity.enter(context, WithdrawSuccessFragment.class.getName(), bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_withdraw_success;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key reads as 0, so the tips text still gets a number.
            double money = bundle.getDouble("money", 0);
            TextView textView = (TextView) mRootView.findViewById(R.id.tv_tips);
            textView.setText(String.format(getString(R.string.label_withdraw_success_tips), money));
        }

        // The only action on this screen is to close it.
        mRootView.findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.label_upload_success);
    }
}
