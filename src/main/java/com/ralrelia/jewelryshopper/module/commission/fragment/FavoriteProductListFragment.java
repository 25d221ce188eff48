/*
 * Lists the user's reserved products as cards, one FavoriteProductPresenter per item. getItems
 * asks ProductProvider for the page at start. Results arrive through the ProductCallBack methods
 * and go to the base class's success and failure handlers. A cancel from a card comes back through
 * onCancel, which shows a confirmation dialog. On confirm it shows a progress dialog the user
 * cannot dismiss and asks the provider to update the appointment state. Success reloads the list;
 * failure, on the UI thread, hides the progress, shows a toast and calls minusStart.
 */
package com.ralrelia.jewelryshopper.module.commission.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.BaseListFragment;
import com.ralrelia.jewelryshopper.listener.OnCancelFavProductListener;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.module.commission.presenter.FavoriteProductPresenter;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.ralrelia.jewelryshopper.provider.ProductCallBack;
import com.ralrelia.jewelryshopper.provider.ProductProvider;
import com.ralrelia.jewelryshopper.widget.PromptManager;

import java.util.List;

/**
 * 继承于BaseListFragment，是预约商品列表界面，负责显示预约列表
 */
public class FavoriteProductListFragment extends BaseListFragment implements ProductCallBack, OnCancelFavProductListener {
    protected ProductProvider mProvider = new ProductProvider();
    /**
     * Shared by every cancel request.
     */
    private ProductProvider.UpdateOrderStateCallback mUpdateStateCallbakc = new ProductProvider
            .UpdateOrderStateCallback() {
        @Override
        public void onCancelOrderStateSuccess() {
            reloadData();
        }

        @Override
        public void onError(final String errorMessage) {
            // Skipped when the fragment has no activity, so a late error after detaching does
            // nothing.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissPayLoadingProgress();
                        showToast(errorMessage);
                        minusStart();
                    }
                });
            }
        }
    };

    @Override
    protected CardPresenter getPresenter(Object item) {
        // The fragment is passed as the OnCancelFavProductListener, so a card's cancel action
        // comes back to onCancel.
        return new FavoriteProductPresenter((Product) item, this);
    }

    @Override
    protected boolean isHeaderVisible() {
        return false;
    }

    @Override
    protected void getItems() {
        super.getItems();
        mProvider.getFavoriteProducts(start, this);
    }

    @Override
    protected View getEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout
                .layout_order_list_empty, null, false);
        return view;
    }

    @Override
    public void onSearch(List<Product> products) {
        // products must be non-null; toArray gives the Object[] that handleSuccessAction takes.
        handleSuccessAction(products.toArray());
    }

    @Override
    public void onSearchFailure(String errorMessage) {
        // Routed through onError so search failures and other errors share handleFailureAction.
        onError(errorMessage);
    }

    @Override
    public void onError(String errorMessage) {
        handleFailureAction(errorMessage);
    }

    @Override
    public void onCancel(final Product product) {
        PromptManager.getInstance(getActivity()).showDialog(null, "取消提单后将不采购该商品，是否确定取消操作", "取消", "确定", new
                PromptManager.OnClickBtnCallback() {
                    @Override
                    public void confirmClick() {
                        // false keeps the progress dialog on screen while the state update runs.
                        showPayLoadingProgressWithCancelable(false);
                        mProvider.updateOrderAppointmentState(product, mUpdateStateCallbakc);
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
    }
}
