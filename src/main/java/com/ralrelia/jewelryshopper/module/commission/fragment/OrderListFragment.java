/*
 * Shows a paged list of product orders. getItems asks OrderProvider for orders from the inherited
 * start offset, with a fixed -1 as the first argument. onOrdersFetch turns the returned List into
 * an array for BaseListFragment's success handling. Each order is drawn by an OrderPresenter.
 */
package com.ralrelia.jewelryshopper.module.commission.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.BaseListFragment;
import com.ralrelia.jewelryshopper.model.ProductOrder;
import com.ralrelia.jewelryshopper.module.commission.presenter.OrderPresenter;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.ralrelia.jewelryshopper.provider.OrderProvider;

import java.util.List;

public class OrderListFragment extends BaseListFragment implements OrderProvider.OrderCallBack {

    /**
     * Created in the no-argument constructor, which the framework also uses when recreating the
     * fragment, so every instance has a provider.
     */
    protected OrderProvider mProvider;

    public OrderListFragment() {
        mProvider = new OrderProvider();
    }

    public static OrderListFragment newInstance(String content) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected CardPresenter getPresenter(Object item) {
        // Every item must be a ProductOrder, as delivered by onOrdersFetch, or the cast throws.
        return new OrderPresenter((ProductOrder) item);
    }

    @Override
    protected boolean isHeaderVisible() {
        return false;
    }

    @Override
    protected void getItems() {
        super.getItems();
        mProvider.getOrders(-1, start, this);
    }

    @Override
    protected View getEmptyView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.layout_order_list_empty, null, false);
    }

    @Override
    public void onOrdersFetch(List<ProductOrder> orders) {
        // orders must be non-null because toArray is called on it directly. The resulting Object[]
        // matches the Object items that getPresenter receives.
        handleSuccessAction(orders.toArray());
    }

    @Override
    public void onError(String errorMessage) {
        handleFailureAction(errorMessage);
    }
}
