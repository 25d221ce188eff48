/*
 * Lists products matching a FilterItem in the twins product layout, with three controls: a
 * stock/condition button, a latest-only checkbox and a price-order selector. onCreate takes the
 * item from the arguments, and getProducts passes it with the paging offset start to
 * SearchProvider.filter, with this as the callback. The latest and price controls exclude each
 * other: choosing one clears both flags and resets the other control before setting its own field
 * and reloading. The stock button opens the condition screen for a result, and the FilterItem it
 * returns replaces the current one. mSearchPoint records which entry point or control last drove
 * the search, and the stock click's analytics event is chosen from it.
 */
package com.ralrelia.jewelryshopper.module.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.TwinsProductFragment;
import com.ralrelia.jewelryshopper.model.FilterItem;
import com.ralrelia.jewelryshopper.provider.SearchProvider;
import com.ralrelia.jewelryshopper.widget.PriceFilterView;
import com.umeng.analytics.MobclickAgent;

public class CategoryProductListFragment extends TwinsProductFragment {

    /**
     * Codes compared against mSearchPoint; "0" is the default, and the latest and price controls
     * set "7" and "8".
     */
    private static final String SEARCH_POINT_MAIN_FILTER = "2";
    private static final String SEARCH_POINT_LATEST_FILTER = "3";
    private static final String SEARCH_POINT_FILTER = "6";

    protected SearchProvider mSearchProvider = new SearchProvider();
    protected PriceFilterView mPriceFilterView;
    protected CheckBox mLatestBox;
    protected FilterItem mFilterItem;
    protected TextView mStockBox;
    protected String mSearchPoint = "0";

    /**
     * Sent to the condition page under the Category key.
     */
    protected String mSearchConditionFilter;

    public static void enter(Context context, FilterItem item) {
        Bundle args = new Bundle();
        args.putSerializable("com.ralrelia.jewelryshop.FilterItem", item);
        CommonFragmentActivity.enter(context, CategoryProductListFragment.class.getName(), args);
    }

    /**
     * Builds an embeddable instance with the same arguments that enter uses to open a full screen.
     */
    public static CategoryProductListFragment getInstance(FilterItem item) {
        CategoryProductListFragment fragment = new CategoryProductListFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.ralrelia.jewelryshop.FilterItem", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mFilterItem = (FilterItem) args.getSerializable("com.ralrelia.jewelryshop.FilterItem");
        }

        // With no item the page shows a toast and backs out; getProducts also skips fetching while
        // the item is null.
        if (mFilterItem == null) {
            showToast("您要找的东西不存在,请换一个试试吧");
            onBackPressed();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_category_product_list;
    }

    @Override
    protected void initViews() {
        super.initViews();

        mStockBox = (TextView) mRootView.findViewById(R.id.cb_in_stock);
        mStockBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entry points "6", "2" and "3" log the filter-list event; any other value,
                // including "7" and "8" set by the other controls, logs the search-result event.
                if(SEARCH_POINT_FILTER.equals(mSearchPoint) || SEARCH_POINT_MAIN_FILTER.equals(mSearchPoint) || SEARCH_POINT_LATEST_FILTER.equals(mSearchPoint)) {
                    MobclickAgent.onEvent(getActivity(), "n_filter_prolist_filter");
                }else{
                    MobclickAgent.onEvent(getActivity(), "n_search_result_filter");
                }
                handleStockFilter();
                reloadData();
            }
        });
        mLatestBox = (CheckBox) mRootView.findViewById(R.id.cb_latest);
        // Any positive newFlag on the incoming item shows the box checked.
        mLatestBox.setChecked(mFilterItem != null && mFilterItem.newFlag > 0);
        mLatestBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "n_search_result_new");
                mSearchPoint = "7";
                handleLatestFilter();
                reloadData();
            }
        });

        mPriceFilterView = (PriceFilterView) mRootView.findViewById(R.id.price_filter);
        mPriceFilterView.setOnStateSelectListener(new PriceFilterView.OnStateSelectListener() {
            @Override
            public void onStateSelect(int state) {
                MobclickAgent.onEvent(getActivity(), "n_search_result_price");
                mSearchPoint = "8";
                handlePriceFilter(state);
                reloadData();
            }
        });
    }

    protected void handlePriceFilter(int state) {
        resetFilterCondition();
        mLatestBox.setChecked(false);
        // Example: with latest on, choosing price state 1 leaves newFlag 0, priceUpDown 1 and the
        // box unchecked.
        mFilterItem.priceUpDown = state;
    }

    protected void handleLatestFilter() {
        resetFilterCondition();
        mPriceFilterView.unselected();
        // CheckBox toggles before the click listener runs, so isChecked already shows the new
        // state: checked sets 2, unchecked sets 0.
        mFilterItem.newFlag = mLatestBox.isChecked() ? 2 : 0;
    }

    protected void handleStockFilter() {
        final Bundle args = new Bundle();
        args.putString("com.ralrelia.jewelryshop.Category", mSearchConditionFilter);
        args.putSerializable("com.ralrelia.jewelryshop.FilterItem", mFilterItem);
        navigateToSearchConditionPage(args);
    }

    protected void navigateToSearchConditionPage(@Nullable Bundle args) {
        final Intent intent = new Intent();
        intent.setClass(getActivity(), CommonFragmentActivity.class);
        intent.putExtra("name", NewSearchConditionFragment.class.getName());
        intent.putExtra("args", args);

        // Request code 200 is the one onActivityResult matches.
        startActivityForResult(intent, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or other result leaves the current filter untouched; an OK result is
        // expected to carry data.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            // The whole item is replaced by the one the condition page returns.
            mFilterItem = (FilterItem) data.getSerializableExtra("com.ralrelia.jewelryshop.FilterItem");
            updateFilterItem();
        }
    }

    /**
     * Hook for subclasses; here it only reloads the list.
     */
    protected void updateFilterItem() {
        reloadData();
    }

    protected void resetFilterCondition() {
        // Clears both mutually exclusive sort flags before one of them is set again.
        mFilterItem.newFlag = 0;
        mFilterItem.priceUpDown = 0;
    }

    @Override
    protected void getProducts() {
        if (mFilterItem != null) {
            mSearchProvider.filter(mFilterItem, start, this);
        }
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected boolean isHeaderPaddingEnabled() {
        return true;
    }

    @Override
    protected String getTitleText() {
        // Falls back to an empty title while no item is set.
        return mFilterItem == null ? "" : mFilterItem.showName;
    }
}
