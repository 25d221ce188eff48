/*
 * Runs a keyword or filter product search and shows the results in the inherited two-column list,
 * with a right-hand filter drawer. A static entry method opens the screen with a FilterItem and a
 * search point. getProducts sends the search through mSearchProvider, and onSearchSuccess fills
 * the list, records the total and category, and updates the filter header and drawer lock. A new
 * search from the box, the history or a guide filter replaces mFilterItem and reloads; a choice
 * made in the drawer arrives as an EventBus MessageEvent and does the same. mIsChanged decides
 * when the drawer's condition fragment must be rebuilt.
 */
package com.ralrelia.jewelryshopper.module.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.event.MessageEvent;
import com.ralrelia.jewelryshopper.model.FilterItem;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.SearchCondition;
import com.ralrelia.jewelryshopper.module.home.presenter.PanicBuyingSearchItemPresenter;
import com.ralrelia.jewelryshopper.presenter.TwinsProductPresenter;
import com.ralrelia.jewelryshopper.provider.SearchProvider;
import com.ralrelia.jewelryshopper.widget.ProductSearchHistoryView;
import com.ralrelia.jewelryshopper.widget.ProductSearchView;
import com.ralrelia.jewelryshopper.widget.SearchFilterContentView;
import com.ralrelia.jewelryshopper.widget.SearchFilterHeaderView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

/**
 * 商品搜索界面
 */

public class ProductSearchFragment extends CategoryProductListFragment implements ProductSearchView.SearchCallback, SearchProvider.SearchCallback {
    private ProductSearchView mSearchView;
    /**
     * Read in onCreate with false as the default and forwarded unchanged to the condition
     * fragment.
     */
    private static final String KEY_FROM_LATEST = "KEY_FROM_LATEST";
    private static final String KEY_SEARCH_POINT = "KEY_SEARCH_POINT";

    /**
     * Rows counted from the top down to the first visible one, plus one; the page counter counts
     * two products per row.
     */
    protected int mFirstVisiblePosition;
    protected int mScrollState;
    /**
     * Products per page for the page counter toast only; the request in getProducts asks for 20.
     */
    protected static final int PAGE_SIZE = 4;
    protected Toast mPageToast;
    /**商品总数*/
    protected long mTotalCount = Long.MIN_VALUE;
    //筛选条件是否让改变
    protected boolean mIsChanged = true;

    protected DrawerLayout mDrawerLayout;

    private ProductSearchHistoryView mSearchHistoryView;
    private SearchFilterHeaderView mSearchFilterHeaderView;
    private SearchFilterContentView mSearchFilterContentView;

    private SearchCondition mSearchCondition;
    private boolean mIsFromLatest;

    /**
     * Opens the screen for a keyword search, marking the item as a search with searchType 0; enter
     * calls setType4Filter instead, and enterFilter passes the item as given. enterSearch and
     * enter modify the caller's FilterItem in place.
     */
    public static void enterSearch(Context context, String searchPoint, FilterItem data){
        Bundle bundle = new Bundle();
        data.isSearch = true;
        data.searchType = 0;
        bundle.putSerializable("com.ralrelia.jewelryshop.FilterItem", data);
        bundle.putString(KEY_SEARCH_POINT, searchPoint);
        CommonFragmentActivity.enter(context, ProductSearchFragment.class.getName(), bundle);
    }

    public static void enter(Context context, String searchPoint, FilterItem data){
        Bundle bundle = new Bundle();
        data.setType4Filter();
        bundle.putSerializable("com.ralrelia.jewelryshop.FilterItem", data);
        bundle.putString(KEY_SEARCH_POINT, searchPoint);
        CommonFragmentActivity.enter(context, ProductSearchFragment.class.getName(), bundle);
    }

    public static void enterFilter(Context context, String searchPoint, FilterItem data){
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.ralrelia.jewelryshop.FilterItem", data);
        bundle.putString(KEY_SEARCH_POINT, searchPoint);
        CommonFragmentActivity.enter(context, ProductSearchFragment.class.getName(), bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            // The search point falls back to 13 when the arguments lack it; it is sent with every
            // search request.
            mSearchPoint = bundle.getString(KEY_SEARCH_POINT, "13");
            mIsFromLatest = bundle.getBoolean(KEY_FROM_LATEST, false);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        mRootView.setOnTouchListener(mOnSearchHistoryTouch);
        mDrawerLayout = (DrawerLayout)mRootView.findViewById(R.id.drawerlayout);
        // One reused toast with a custom layout, offset 30 px up from the bottom, shows the
        // current page while scrolling.
        mPageToast = new Toast(getActivity());
        mPageToast.setView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_page_toast, null, false));
        mPageToast.setGravity(Gravity.BOTTOM, 0, 30);

        mSearchView = (ProductSearchView)mRootView.findViewById(R.id.psv_search);

        mSearchHistoryView = (ProductSearchHistoryView) mRootView.findViewById(R.id.ll_search_history);
        mSearchView.setUpWithSearchHistoryView(mSearchHistoryView);

        mSearchView.setSearchCallback(this);
        // mFilterItem must already be set here, as its showName is read without a null check and
        // also logged below.
        mSearchView.fillSearchData(mFilterItem.showName);

        mSearchFilterHeaderView = (SearchFilterHeaderView) mRootView.findViewById(R.id.searchFilterHeader);
        mSearchFilterContentView = (SearchFilterContentView) mRootView.findViewById(R.id.searchFilterContent);
        mSearchFilterHeaderView.setSearchCallback(this);

        logSearchEvent(mFilterItem.showName);

        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState =  scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The counter only shows while the list is moving, so layout passes at rest do not
                // pop the toast.
                if(mScrollState != SCROLL_STATE_IDLE){
                    mFirstVisiblePosition = firstVisibleItem + 1;
                    // Products seen are rows times two, and both page numbers round up:
                    // firstVisibleItem 2 gives 3 rows and 6 products, so page 2; a total of 10
                    // gives 3 pages, so the toast reads 2/3.
                    int currentPage = mFirstVisiblePosition * 2 / PAGE_SIZE;
                    currentPage = mFirstVisiblePosition * 2 % PAGE_SIZE == 0 ? currentPage : currentPage + 1;

                    long totalPage = mTotalCount / PAGE_SIZE;
                    totalPage = mTotalCount % PAGE_SIZE == 0 ? totalPage : totalPage + 1;
                    mPageToast.setText(String.format("%s/%s", currentPage, totalPage));
                    mPageToast.show();
                }
            }
        });

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Every drag of the drawer goes through handleStockFilter, so opening it by swipe
                // also builds the condition fragment; the list event is logged once it is fully
                // open.
                handleStockFilter();
                if (slideOffset == 1) {
                    logSearchPageListEvent();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        handleFilterButton();
        showPayLoadingProgressWithCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onEvent(getActivity(), "goodspage_from_search");
    }

    @Override
    protected void handleStockFilter() {
        // Collapses the header's filter panel, then opens the drawer and adds its condition
        // fragment only when the drawer is not already open.
        mSearchFilterHeaderView.collopse();
        if(!mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.openDrawer(Gravity.RIGHT, true);
            addSearchConditionFragment();
        }
    }

    protected void addSearchConditionFragment() {
        // The drawer's NewSearchConditionFragment is rebuilt only after the search changed,
        // carrying the current category filter and filter item; clearing mIsChanged lets later
        // openings reuse the fragment already in the pane.
        if (mIsChanged){
            Bundle bundle = new Bundle();
            bundle.putString("com.ralrelia.jewelryshop.Category", mSearchConditionFilter);
            bundle.putSerializable("com.ralrelia.jewelryshop.FilterItem", mFilterItem);
            bundle.putBoolean("captcha", false);
            bundle.putBoolean(KEY_FROM_LATEST, mIsFromLatest);
            Fragment f = new NewSearchConditionFragment();
            f.setArguments(bundle);
            FragmentManager manager = getChildFragmentManager();
            manager.beginTransaction().replace(R.id.rightpane, f).commit();
            mIsChanged = false;
        }
    }

    protected void logSearchPageListEvent(){
        MobclickAgent.onEvent(getActivity(), "search_page_list");
    }

    protected void logSearchEvent(String results){
        HashMap<String, String> map = new HashMap<>();
        map.put("searchContent", results);
        MobclickAgent.onEvent(getActivity(), "search_fun", map);
    }

    @Override
    protected boolean isHeaderVisible() {
        return false;
    }

    @Override
    protected boolean isHeaderPaddingEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_product_search;
    }

    @Override
    protected void getProducts() {
        if(mSearchFilterContentView != null) mSearchFilterHeaderView.collopse();
        if(mFilterItem != null) {
            try{
                // Requests 20 products from offset start with the current search point; the reply
                // comes through onSearchSuccess.
                mSearchProvider.search(mFilterItem, start, 20, mSearchPoint, this);
            } catch (JSONException e) {
                showToast(getString(R.string.label_network_dataresolve_error));
            }
        }
    }

    @Override
    public void onSearchSuccess(List<Product> twinsItems, long totalResultCount, String catalogId, List<SearchCondition> searchConditions) {
        // The list is updated on every reply, but the total and category only on a non-empty one,
        // so an empty later page keeps the earlier total and the drawer stays usable. Only the
        // first returned search condition is used for the header.
        onSearch(twinsItems);
        if(twinsItems != null && twinsItems.size() > 0){
            mTotalCount = totalResultCount;
            mSearchConditionFilter = catalogId;
        }
        mSearchCondition = searchConditions != null && searchConditions.size() != 0 ? searchConditions.get(0) : null;
        onFilterConditionFetched();
        handleFilterButton();
    }

    @Override
    protected void handleLatestFilter() {
        mSearchFilterHeaderView.collopse();
        super.handleLatestFilter();
    }

    @Override
    protected void handlePriceFilter(int index) {
        mSearchFilterHeaderView.collopse();
        super.handlePriceFilter(index);
    }

    /**
     * Posts its work to the UI thread, as it is also called from onSearchSuccess.
     */
    protected void handleFilterButton() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any total at or below zero, including the initial Long.MIN_VALUE, disables
                    // the stock box and locks the drawer shut so it cannot be swiped open.
                    if (mTotalCount <= 0) {
                        mStockBox.setEnabled(false);
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        mStockBox.setEnabled(true);
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                }
            });
        }
    }

    private void onFilterConditionFetched() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no condition the header is hidden; otherwise it is linked to the
                    // content view before it shows the condition.
                    if (mSearchCondition != null) {
                        mSearchFilterHeaderView.setFilterContentView(mSearchFilterContentView);
                        mSearchFilterHeaderView.show(mSearchCondition);
                    } else {
                        mSearchFilterHeaderView.hide();
                    }
                }
            });
        }
    }

    @Override
    protected String getLogType() {
        return "goods_from_search";
    }

    @Override
    public void onTwinsProductClick(Product product, int position) {
        MobclickAgent.onEvent(getActivity(), "n_cate_pro_enter");
        ProductDetailFragment.enter(getActivity(), product, getLogType(), true);
    }

    /**
     * 订阅
     */
    @Override
    @Subscribe
    public void onEvent(MessageEvent event) {
        // A choice made in the condition drawer: the search point becomes 9, the drawer closes,
        // and the event's FilterItem replaces the current one before reloading. mIsChanged stays
        // unset, so the drawer keeps its fragment.
        if(event != null && event.what == MessageEvent.EVENT_FILTER_ITEM_SELECTED){
            mSearchPoint = "9";
            mDrawerLayout.closeDrawer(Gravity.RIGHT, true);
            mFilterItem = (FilterItem) event.data;
            updateFilterItem();
        }
    }

    @Override
    protected void updateFilterItem() {
        reloadData();
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus so onEvent is no longer delivered to a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected TwinsProductPresenter getTwinsProductPresenter(List<Product> twinsItem) {
        return new PanicBuyingSearchItemPresenter(twinsItem);
    }

    @Override
    public boolean onBackPressed() {
        boolean result = true;
        // An open drawer takes the back press by closing; otherwise the press is logged and the
        // parent decides the result.
        if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT)){
            mDrawerLayout.closeDrawer(Gravity.RIGHT, true);
        } else {
            MobclickAgent.onEvent(getActivity(), "n_search_sch_back");
            result = super.onBackPressed();
        }
        return result;
    }

    @Override
    public void onSearch(String word) {
        search(word, "13");
    }

    /**
     * Starts a fresh keyword search: a new FilterItem drops earlier filters, the filter buttons
     * are reset, and mIsChanged forces a rebuilt drawer fragment at the next opening. The search
     * box passes point 13 and the history passes 5.
     */
    private void search(String word, String searchPoint) {
        mSearchPoint = searchPoint;
        mFilterItem = new FilterItem();
        mFilterItem.showName = word;
        mFilterItem.isSearch = true;
        resetFilterButton();
        reloadData();
        logSearchEvent(word);
        mIsChanged = true;
    }

    @Override
    public void onSearchHistory(String word) {
        search(word, "5");
    }

    @Override
    public void onGuideFilterSearch(FilterItem data, String searchPoint) {
        // Uses the guide's own FilterItem, marked as not a keyword search.
        resetFilterButton();
        mSearchPoint = searchPoint;
        mFilterItem = data;
        mFilterItem.isSearch = false;
        reloadData();
        mIsChanged = true;
    }

    @Override
    public FilterItem getFilterItem() {
        return mFilterItem;
    }

    /**
     * Clears the inherited filter conditions and the latest and price controls, so a new search
     * starts unfiltered.
     */
    protected void resetFilterButton(){
        resetFilterCondition();
        mLatestBox.setChecked(false);
        mPriceFilterView.unselected();
    }

    /**
     * Hides the soft keyboard of whichever view has focus and returns false, so the touch is not
     * consumed and still reaches other handlers.
     */
    private View.OnTouchListener mOnSearchHistoryTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            View focusView = getActivity().getCurrentFocus();
            if (focusView != null) {
                hideKeyboard(focusView.getWindowToken());
            }
            return false;
        }
    };
}
