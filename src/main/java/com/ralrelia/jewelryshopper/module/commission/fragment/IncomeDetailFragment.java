/*
 * Shows one income or withdrawal record. enter puts an IncomeRecord in the arguments. initViews
 * finds the views, reads the record and shows it at once. Unless doType is 9, it also asks
 * CommissionProvider for the same record by id, and onRecordFetch redraws the views from the reply
 * on the UI thread. A missing record gives a failure toast and leaves the screen.
 */
package com.ralrelia.jewelryshopper.module.commission.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.model.IncomeRecord;
import com.ralrelia.jewelryshopper.provider.CommissionProvider;

/**
 *
 * Description:收入明细详情页 <br>
 */
public class IncomeDetailFragment extends BaseFragment implements CommissionProvider.IncomeRecordCallBack {
    private TextView mMoneyText;
    private TextView mNoText;
    private TextView mTypeText;
    private TextView mTimeText;
    private View mOrderNumberLayout;
    private CommissionProvider mProvider = new CommissionProvider();

    public static void enter(Context context, IncomeRecord record) {
        Bundle bundle = new Bundle();
        // The key string must match the one initViews reads.
        bundle.putSerializable("com.ralrelia.jewelryshop.Data", record);
        CommonFragmentActivity.enter(context, IncomeDetailFragment.class.getName(), bundle);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mMoneyText = (TextView) mRootView.findViewById(R.id.tv_money);
        mTypeText = (TextView) mRootView.findViewById(R.id.tv_type);
        mNoText = (TextView) mRootView.findViewById(R.id.tv_number);
        mTimeText = (TextView) mRootView.findViewById(R.id.tv_time);
        mOrderNumberLayout = mRootView.findViewById(R.id.rl_order_number);
        Bundle bundle = getArguments();
        IncomeRecord record = null;
        if (bundle != null) {
            record = (IncomeRecord) bundle.getSerializable("com.ralrelia.jewelryshop.Data");
        }
        if (record != null) {
            // For doType 9 no refetch is requested, and showRecordInfo hides the order number row.
            if (record.doType != 9) {
                mProvider.getIncomeRecordById(record.id, this);
            }
            // The passed copy fills the screen right away, and a fetched record later overwrites
            // the same views.
            showRecordInfo(record);
        } else {
            // Missing arguments or a missing record end up here.
            showToast(getString(R.string.label_fail_in_getting_data));
            onBackPressed();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_income_detail;
    }

    private void showRecordInfo(IncomeRecord record) {
        mMoneyText.setText(String.format(getString(R.string.label_money),
                record.amountYu));
        mNoText.setText(record.withdrawNo);
        // Only doType 3 shows "提现"; every other value shows "收入".
        mTypeText.setText(record.doType == 3 ? "提现" : "收入");
        mTimeText.setText(record.doTimeStr);
        // The row is only ever hidden, never made visible again.
        if (record.doType == 9) {
            mOrderNumberLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.label_income_detail);
    }

    @Override
    public void onRecordFetch(final IncomeRecord record) {
        // A null record or a fragment without an activity is ignored. Otherwise the update is
        // posted to the UI thread, since views must be changed there.
        if (record != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRecordInfo(record);
                }
            });
        }
    }

    @Override
    public void onError(String errorMessage) {

    }
}
