/*
 * Tabbed pager of product categories. On creation, and again when the empty view is tapped, it
 * asks MarketProvider for categories. onCategoriesFetch stores them, uses each showName as a tab
 * title and builds the pager with one SelfProductPageFragment per category. Titles and pages match
 * by list position. With no categories, or on error, the tabs and pager are hidden and the empty
 * layout shown.
 */
package com.ralrelia.jewelryshopper.module.home.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralrelia.jewelryshopper.base.BasePagerFragment;
import com.ralrelia.jewelryshopper.model.FilterItem;
import com.ralrelia.jewelryshopper.provider.MarketProvider;

import java.util.ArrayList;
import java.util.List;

public class SelfProductFragment extends BasePagerFragment implements MarketProvider.CategoriesCallBack{

    protected MarketProvider mMarketProvider = new MarketProvider();
    /**
     * Bound to the looper of the thread that constructs the fragment; onCategoriesFetch posts its
     * view changes through it.
     */
    protected Handler mHandler = new Handler();
    protected List<FilterItem> mFilterItems;

    public void getCategories() {
        mMarketProvider.getSelfCategories(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        getCategories();
    }

    @Override
    protected void onEmptyViewClick(View v) {
        super.onEmptyViewClick(v);
        // Shows the loading indicator before the retry; both callbacks dismiss it.
        showPayLoadingProgressWithCancelable(false);
        getCategories();
    }

    @Override
    protected Fragment getFragmentItem(int position) {
        // Position indexes mFilterItems directly, so the pager is only set up after a non-empty
        // fetch, as onCategoriesFetch does.
        return SelfProductPageFragment.getInstance(mFilterItems.get(position));
    }

    @Override
    protected boolean isHeaderVisible() {
        return false;
    }

    @Override
    public void onCategoriesFetch(final List<FilterItem> items) {
        dismissPayLoadingProgress();
        mFilterItems = items;
        if (items != null&&items.size()>0) {
            // Titles are rebuilt only for a non-empty result, while mFilterItems takes whatever
            // arrived.
            mTitles = new ArrayList<>();
            for(FilterItem item:items){
                mTitles.add(item.showName);
            }
        }
        try {
            if (getActivity()!=null) {
                // View changes are posted to the handler rather than done in the callback, and
                // only while an activity is attached.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (items != null&&items.size()>0) {
                            setupPager();

                            if (mTabLayout != null)
                                mTabLayout.setVisibility(View.VISIBLE);
                            if (mPager != null)
                                mPager.setVisibility(View.VISIBLE);
                            if (mEmptyLayout != null)
                                mEmptyLayout.setVisibility(View.GONE);
                        }else {
                            if (mTabLayout != null)
                                mTabLayout.setVisibility(View.GONE);
                            if (mPager != null)
                                mPager.setVisibility(View.GONE);
                            if (mEmptyLayout != null)
                                mEmptyLayout.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
        }catch (java.lang.Exception e){

        }
    }

    @Override
    public void onError(String errorMessage) {
        dismissPayLoadingProgress();
        if (getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Same empty state that onCategoriesFetch shows for an empty result, run on
                    // the UI thread.
                    mTabLayout.setVisibility(View.GONE);
                    mPager.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
