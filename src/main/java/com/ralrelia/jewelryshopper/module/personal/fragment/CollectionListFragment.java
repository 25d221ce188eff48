/*
 * Shows the user's favorite products as a paged list, one CollectionPresenter per Product, fetched
 * through ProductProvider from the value held in start. Results come back through the
 * ProductCallBack methods and go to the base list's success or failure handling. EventBus events
 * keep the list current: a canceled favorite is removed locally, and a new favorite reloads from
 * start 1.
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseListFragment;
import com.ralrelia.jewelryshopper.event.MessageEvent;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.module.personal.presenter.CollectionPresenter;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.ralrelia.jewelryshopper.provider.ProductCallBack;
import com.ralrelia.jewelryshopper.provider.ProductProvider;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CollectionListFragment extends BaseListFragment implements ProductCallBack {
    /**
     * One provider per fragment; it reports results back to this fragment through the callback
     * methods.
     */
    private ProductProvider mProvider = new ProductProvider();

    /**
     * Opens this list on its own in the common fragment activity with no arguments.
     */
    public static void enter(Context context) {
        CommonFragmentActivity.enter(context, CollectionListFragment.class.getName(), null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Every item handed to the base list must be a Product, since it is cast here.
     */
    @Override
    protected CardPresenter getPresenter(Object item) {
        return new CollectionPresenter((Product) item);
    }

    @Override
    protected boolean isHeaderVisible() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.label_my_collection);
    }

    /**
     * Converts the products to an array for the base list's success handler. An empty result takes
     * the same path.
     */
    @Override
    public void onSearch(List<Product> products) {
        handleSuccessAction(products.toArray());
    }

    @Override
    public void onSearchFailure(String errorMessage) {
        handleFailureAction(errorMessage);
    }

    /**
     * super.getItems runs first, then the fetch for the current start value.
     */
    @Override
    protected void getItems() {
        super.getItems();
        mProvider.getCollections(start, this);
    }

    @Override
    protected View getEmptyView() {
        // Inflated without a parent, reusing the order-list empty layout with the favorites
        // message.
        View emptyLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_order_list_empty, null, false);
        TextView tvEmpty = (TextView) emptyLayout.findViewById(R.id.tv_result);
        tvEmpty.setText("您暂时还没有收藏");
        return emptyLayout;
    }

    @Override
    public void onError(String errorMessage) {
        handleFailureAction(errorMessage);
    }

    /**
     * The fragment is registered from onCreate to onDestroy, so these events may arrive while the
     * list is not shown.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        if (event == null) {
            return;
        }

        if (event.what == MessageEvent.EVENT_CANCEL_COLLECTION_SUCCESS) {
            // For a cancel event, event.data must be a Product.
            removeUncollectedItem((Product) event.data);
        } else if (event.what == MessageEvent.EVENT_COLLECT_SUCCESS) {
            reloadData();
        }
    }

    @Override
    protected void reloadData() {
        // Resets start to 1 before fetching, so a reload begins at the first page.
        start = 1;
        getItems();
    }

    /**
     * Deletes only the first row whose product matches by isProductEqual; nothing happens when the
     * list is empty or no row matches. The cast relies on getPresenter creating only
     * CollectionPresenter instances.
     */
    private void removeUncollectedItem(Product product) {
        List<CardPresenter> presenters = mAdapter.getPresenters();
        if (presenters == null || presenters.size() <= 0) {
            return;
        }
        for (int i = 0; i < presenters.size(); i++) {
            CollectionPresenter presenter = (CollectionPresenter) presenters.get(i);
            if (presenter.isProductEqual(product)) {
                mAdapter.deleteItem(i);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching the fragment while it is
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
