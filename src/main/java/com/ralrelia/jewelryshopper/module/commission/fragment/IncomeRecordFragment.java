/*
 * Lists the user's income records as a paged list. BaseListFragment calls getItems, which asks
 * CommissionProvider for records from the inherited start offset. The provider answers through
 * onRecordsFetch or onError, which pass the array or message to the base class's success or
 * failure handling. Each record is drawn by an IncomeRecordPresenter.
 */
package com.ralrelia.jewelryshopper.module.commission.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.BaseListFragment;
import com.ralrelia.jewelryshopper.model.IncomeRecord;
import com.ralrelia.jewelryshopper.module.commission.presenter.IncomeRecordPresenter;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.ralrelia.jewelryshopper.provider.CommissionProvider;

public class IncomeRecordFragment extends BaseListFragment implements CommissionProvider.IncomeRecordsCallBack {

    private CommissionProvider mProvider = new CommissionProvider();

    @Override
    protected void initViews() {
        super.initViews();
        showPayLoadingProgressWithCancelable(false);
    }

    @Override
    protected CardPresenter getPresenter(Object item) {
        // Every item must be an IncomeRecord, as delivered by onRecordsFetch, or the cast throws.
        return new IncomeRecordPresenter((IncomeRecord) item);
    }

    @Override
    protected int getDividerColor() {
        return R.color.diliver_line;
    }

    @Override
    protected int getDividerHeight() {
        return 2;
    }

    @Override
    public void onRecordsFetch(IncomeRecord[] records) {
        handleSuccessAction(records);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.label_income_detail);
    }

    @Override
    protected void getItems() {
        super.getItems();
        // start comes from BaseListFragment and selects which page of records is requested.
        mProvider.getIncomeRecords(start, this);
    }

    @Override
    protected View getEmptyView() {
        // Inflated with a null parent, so the layout_ attributes on the empty layout's root are
        // not applied during inflation.
        return LayoutInflater.from(getActivity()).inflate(R.layout.layout_withdraw_record_empty, null, false);
    }

    @Override
    public void onError(String errorMessage) {
        handleFailureAction(errorMessage);
    }
}
