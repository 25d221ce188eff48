/*
 * Shows one category of income as a paged list inside a tab, chosen by the type integer given to
 * newInstance. onCreate reads the type back from the arguments. Each getItems call sends the type
 * and the inherited start offset to CommissionProvider. The callbacks dismiss the loading progress
 * and hand the results or the error to BaseListFragment.
 */
package com.ralrelia.jewelryshopper.module.commission.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.BaseListFragment;
import com.ralrelia.jewelryshopper.model.IncomeInfo;
import com.ralrelia.jewelryshopper.module.commission.presenter.IncomeTabPresenter;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.ralrelia.jewelryshopper.provider.CommissionProvider;

public class IncomeTabFragment extends BaseListFragment implements CommissionProvider.IncomeCallBack {

    private CommissionProvider mProvider = new CommissionProvider();
    /**
     * Stays 0 when there are no arguments, and becomes 2 only when a bundle exists but lacks the
     * type key. With newInstance(1) it is 1.
     */
    private int type;

    public static IncomeTabFragment newInstance(int type) {
        IncomeTabFragment fragment = new IncomeTabFragment();
        Bundle bundle = new Bundle();
        // The type is kept in the arguments because they survive when the system recreates the
        // fragment, unlike a field set after construction.
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 2);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        showPayLoadingProgress(false);
    }

    @Override
    protected CardPresenter getPresenter(Object item) {
        // Every item must be an IncomeInfo, as delivered by onIncomeFetch, or the cast throws.
        return new IncomeTabPresenter((IncomeInfo) item);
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
    protected void getItems() {
        super.getItems();
        // Each page request carries this tab's type, so tabs of different types ask for different
        // data.
        mProvider.getIncome(type, start, this);
    }

    @Override
    public void onError(String errorMessage) {
        dismissPayLoadingProgress();
        handleFailureAction(errorMessage);
    }

    @Override
    protected View getEmptyView() {
        // Inflated with a null parent, so the layout_ attributes on the empty view's root are not
        // applied during inflation.
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_income_empty, null, false);
    }

    @Override
    public void onIncomeFetch(IncomeInfo[] income) {
        dismissPayLoadingProgress();
        handleSuccessAction(income);
    }

    @Override
    protected boolean isHeaderVisible() {
        return false;
    }
}
