/*
 * Search entry screen: a search box linked to a history list, where every way of starting a search
 * leads to the product search results. Typed words and history picks build a new FilterItem whose
 * showName is the words, passed with search point "1" for typed and "5" for history. Guided filter
 * searches forward the given FilterItem and point unchanged through ProductSearchFragment.enter
 * instead of enterSearch. The history list reloads its data on every resume.
 */
package com.ralrelia.jewelryshopper.module.home.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.model.FilterItem;
import com.ralrelia.jewelryshopper.widget.ProductSearchHistoryView;
import com.ralrelia.jewelryshopper.widget.ProductSearchTransformView;
import com.ralrelia.jewelryshopper.widget.ProductSearchView;
import com.umeng.analytics.MobclickAgent;

public class SearchHistoryFragment extends BaseFragment implements ProductSearchView.SearchCallback{

    private ProductSearchTransformView mSearchView;
    private ProductSearchHistoryView mSearchHistoryView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_history;
    }

    @Override
    protected View onShopperCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onShopperCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The search box is linked to the history view and given this fragment as callback. Focus
        // is requested and the window set to resize around the soft keyboard, so the layout
        // shrinks instead of being covered.
        mSearchView = (ProductSearchTransformView)mRootView.findViewById(R.id.psv_search);
        mSearchHistoryView = (ProductSearchHistoryView)mRootView.findViewById(R.id.ll_search_history);
        mSearchView.setUpWithSearchHistoryView(mSearchHistoryView);
        mSearchView.setSearchCallback(this);
        mSearchView.requestFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSearchHistoryView.setData();
    }

    @Override
    protected boolean isHeaderVisible() {
        return false;
    }

    @Override
    protected boolean isHeaderPaddingEnabled() {
        return true;
    }

    protected void navigateToSearchResultPage(String content,String searchPoint){
        FilterItem filterItem = new FilterItem();
        filterItem.showName = content;
        ProductSearchFragment.enterSearch(getActivity(),searchPoint,filterItem);
    }

    @Override
    public void onSearch(String searchWords) {
        // A null or empty query reaches the results page with an empty showName rather than null.
        if(TextUtils.isEmpty(searchWords)){
            navigateToSearchResultPage("", "1");
        }else {
            navigateToSearchResultPage(searchWords, "1");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Logs the back event before the base class decides whether the press is consumed.
        MobclickAgent.onEvent(getActivity(),"n_search_sch_back");
        return super.onBackPressed();
    }

    @Override
    public void onSearchHistory(String searchWords) {
        navigateToSearchResultPage(searchWords, "5");
    }

    @Override
    public void onGuideFilterSearch(FilterItem filterItem, String searchPoint) {
        ProductSearchFragment.enter(getActivity(), searchPoint, filterItem);
    }

    /**
     * Supplies no FilterItem to the search view.
     */
    @Override
    public FilterItem getFilterItem() {
        return null;
    }
}
