/*
 * Search view variant with its own layout, which shows the cancel control and hides the return
 * control. Here hideHistoryMode only hides the keyboard, and swithInputMode can only make the
 * history view visible. A search, whether from the cancel control or through onSearch, records the
 * word in history before passing it to the search callback. setUpWithSearchHistoryView must be
 * called first, because onClick, onSearch and swithInputMode all use mSearchHistoryView.
 */
package com.ralrelia.jewelryshopper.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ralrelia.jewelryshopper.R;

public class ProductSearchTransformView extends ProductSearchView {

    public ProductSearchTransformView(Context context) {
        super(context);
        init();
    }

    public ProductSearchTransformView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProductSearchTransformView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void actionBeforeGuideSearch() {
        super.actionBeforeGuideSearch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_return:
                ((Activity) getContext()).onBackPressed();
                break;
            // The cancel control submits the current text as a search: the text is saved to
            // history and passed to mSearchCallback, so the callback must be set before this is
            // tapped.
            case R.id.tv_cancel:
                hideHistoryMode();
                mSearchHistoryView.saveHistoryOnSearch(mSearchText.getText().toString());
                mSearchCallback.onSearch(mSearchText.getText().toString());
                break;
            case R.id.et_search:
                // Tapping the search box reloads the history from storage and redraws it.
                mSearchHistoryView.setData();
                break;
            case R.id.iv_clear_search:
                clearSearch();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSearch(String searchWords) {
        hideHistoryMode();
        mSearchHistoryView.saveHistoryOnSearch(searchWords);
        if(mSearchCallback != null){
            mSearchCallback.onSearch(searchWords);
        }
    }

    @Override
    public void swithInputMode(boolean isEditMode) {
        // A false argument is ignored, so this never hides the history view.
        if(isEditMode){
            mSearchHistoryView.setVisibility(VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_product_search_transform_layout;
    }

    @Override
    protected void init() {
        super.init();
        mReturnView.setVisibility(GONE);
        mCancelView.setVisibility(VISIBLE);
    }

    @Override
    public void hideHistoryMode() {
        hideKeyboard();
    }

    @Override
    public void setUpWithSearchHistoryView(ProductSearchHistoryView searchHistoryView) {
        // 将自己与搜索历史View关联起来。
        mSearchHistoryView = searchHistoryView;
        // setSearchView has to come before setData, because setData calls back into this view.
        mSearchHistoryView.setSearchView(this);
        mSearchHistoryView.setData();
    }

}
