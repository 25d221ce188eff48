/*
 * Shows the signed-in user's recent search words as a list that ends with a clear row, and hosts
 * the ProductNumberSearchGuideView overlay. The history is stored through AppPref as one string
 * joined by "&", under a key built from the user id, and loadHistoriesCache splits it back into
 * the in-memory histories list. setSearchView must be called before setData, onDelete, onClear or
 * a row tap, because each of them calls back into the ProductSearchView; that view also receives
 * the guide overlay's operation codes. A new search moves its word to the front of the list and
 * writes the list straight back to storage.
 */
package com.ralrelia.jewelryshopper.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.adapter.MultiCardAdapter;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.listener.OnClearListener;
import com.ralrelia.jewelryshopper.listener.OnDeleteListener;
import com.ralrelia.jewelryshopper.listener.OnItemClickListener;
import com.ralrelia.jewelryshopper.module.home.presenter.ClearHistoryPresenter;
import com.ralrelia.jewelryshopper.module.home.presenter.SearchHistoryPresenter;
import com.ralrelia.jewelryshopper.presenter.MultiCardPresenter;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 搜索历史。
 */
public class ProductSearchHistoryView extends LinearLayout implements
        OnDeleteListener, OnClearListener, OnItemClickListener {

    private static final String TAG = "ProductSearchHistoryVie";
    /**
     * Capacity of the displayed history. When the list grows past it, the entries from index 10 on
     * are dropped.
     */
    private static final int SIZE = 10;
    private PullToRefreshListView mListView;
    private MultiCardAdapter mAdapter;
    private ProductSearchView mSearchView;
    /**
     * In-memory copy of the stored history, newest first; setData reloads it from storage, so any
     * change must be saved to survive.
     */
    private List<String> histories;
    /**
     * Used both to join and to split the stored history; String.split reads it as a regex, in
     * which "&" has no special meaning.
     */
    private final String mSplitter = "&";
    private ProductNumberSearchGuideView mSearchGuideView;

    /**
     * Each constructor creates the list before init(), because init loads the cache into it.
     */
    public ProductSearchHistoryView(Context context) {
        super(context);
        histories = new ArrayList<>(SIZE);
        init();
    }

    public ProductSearchHistoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        histories = new ArrayList<>(SIZE);
        init();
    }

    public ProductSearchHistoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        histories = new ArrayList<>(SIZE);
        init();
    }

    /**
     * Also passes the search view on to the guide overlay, so guide taps reach the same receiver;
     * init must already have found mSearchGuideView.
     */
    public void setSearchView(ProductSearchView searchView) {
        mSearchView = searchView;
        mSearchGuideView.setSearchView(mSearchView);
    }

    public void showPriceGuideView(String guidePrice) {
        Log.e(TAG, "showPriceGuideView: ==============" + guidePrice );
        if (mSearchGuideView != null) {
            mSearchGuideView.setVisibility(VISIBLE);
            mSearchGuideView.showSearchPriceGuideView(guidePrice);
        }
    }

    /**
     * The ring and bracelet variants differ only in the flag they pass, which picks the labels and
     * the codes 7 to 10 or 11 to 14.
     */
    public void showRingGuideView(String size) {
        if (mSearchGuideView != null) {
            mSearchGuideView.setVisibility(VISIBLE);
            mSearchGuideView.showSearchSizeGuideView(true, size);
        }
    }

    public void showBraceletGuideView(String size) {
        if (mSearchGuideView != null) {
            mSearchGuideView.setVisibility(VISIBLE);
            mSearchGuideView.showSearchSizeGuideView(false, size);
        }
    }

    public void hideSearchGuideView() {
        if (mSearchGuideView != null) {
            mSearchGuideView.setVisibility(GONE);
        }
    }

    private void init() {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.view_searchhistory_record, this, true);
        mListView = (PullToRefreshListView) findViewById(R.id.lv_history);
        // Any change of scroll state, including the start of a drag, hides the soft keyboard.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mAdapter = new MultiCardAdapter(getContext(), 2);
        mListView.setAdapter(mAdapter);
        mSearchGuideView = (ProductNumberSearchGuideView) findViewById(R.id.clSearchGuideView);
        // Loads the stored history at construction, but the adapter stays empty until setData
        // runs.
        loadHistoriesCache();
    }

    private void loadHistoriesCache() {
        histories.clear();
        // The key is "SEARCH_HISTORY_" plus the user id, so each user id gets its own history;
        // saveHistory writes to the same key.
        String history = AppPref.getStringByKey(
                String.format("SEARCH_HISTORY_%s", ApplicationDelegate.getInstance().getUser().userId));
        if (!TextUtils.isEmpty(history)) {
            // A null or empty stored value leaves the list empty; a stored "ring&bracelet" gives
            // two entries, and a word that contains "&" comes back as several entries.
            String[] content = history.split(mSplitter);
            histories.addAll(Arrays.asList(content));
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The Context must be an Activity, because it is cast to one to reach the focused view's
        // window token.
        inputMethodManager.hideSoftInputFromWindow(((Activity) getContext()).getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Rebuilds the adapter from scratch from the saved history: history rows in list order, then
     * one clear row last. This keeps adapter position i equal to histories index i.
     */
    public void setData(){
        loadHistoriesCache();
        // Both branches switch the search view to input mode, but only a non-empty list is
        // trimmed; with 12 stored entries the loop removes index 10 twice and keeps the first 10.
        if(histories != null && !histories.isEmpty()){
            mSearchView.swithInputMode(true);
            while(histories.size() > SIZE){
                histories.remove(SIZE);
            }
        }else{
            mSearchView.swithInputMode(true);
        }

        mAdapter.clear();
        List<MultiCardPresenter> presenters = new ArrayList<>(SIZE);
        for (int i = 0; i < histories.size(); i++) {
            SearchHistoryPresenter presenter = new SearchHistoryPresenter(histories.get(i));
            presenter.setOnDeleteListener(this);
            presenter.setOnItemClickListener(this);
            presenters.add(presenter);
        }
        MultiCardPresenter multiCardPresenter = new ClearHistoryPresenter(this);
        presenters.add(multiCardPresenter);
        mAdapter.addPresenters(presenters);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Removes every existing copy of the word before inserting it at index 0, so a repeated search
     * moves to the front instead of appearing twice: [a, b, c] searching b gives [b, a, c]. Null
     * or empty words are ignored. The list is not trimmed here, so it can exceed SIZE until the
     * next setData or checkSize.
     */
    public void saveHistoryOnSearch(String searchWords) {
        if(!TextUtils.isEmpty(searchWords)){
            Iterator<String> iterator = histories.iterator();
            while (iterator.hasNext()){
                String temp = iterator.next();
                if(searchWords.equals(temp)){
                    iterator.remove();
                }
            }
            histories.add(0, searchWords);
            saveHistories();
        }
    }

    /**
     * Joins the entries with no trailing separator, so [b, a, c] is stored as "b&a&c" and an empty
     * list stores an empty string.
     */
    public void saveHistories() {
        StringBuilder builder = new StringBuilder();
        if (histories != null && !histories.isEmpty()) {
            for (int i = 0; i < histories.size(); i++) {
                builder.append(histories.get(i));
                if (i != histories.size() - 1) {
                    builder.append(mSplitter);
                }
            }
        }
        saveHistory(builder.toString());
    }

    public void saveHistory(String history){
        AppPref.addConfigInfo(
                String.format("SEARCH_HISTORY_%s", ApplicationDelegate.getInstance().getUser().userId),
                history);
    }

    /**
     * Asks for confirmation first; only the confirm button clears the history and tells the search
     * view to leave history mode, and cancel does nothing.
     */
    @Override
    public void onClear() {

        String title = "确定要删除历史记录吗？";
        String confirm = getContext().getString(R.string.label_confirm);
        String cancel = getContext().getString(R.string.label_cancel);
        PromptManager.getInstance(getContext())
                .showDialog(title, null, cancel, confirm, new PromptManager.OnClickBtnCallback() {
                    @Override
                    public void confirmClick() {
                        clearHistory();
                        mSearchView.hideHistoryMode();
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
    }

    /**
     * Storage is emptied first; checkSize then hides this view because the in-memory list is now
     * empty.
     */
    private void clearHistory(){
        saveHistory("");
        histories.clear();
        checkSize();
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * index is the adapter position of the tapped row, so the adapter row and the list entry are
     * removed together to keep them aligned. When the history ends up empty, the search view
     * leaves history mode after the save.
     */
    @Override
    public void onDelete(int index) {
        mAdapter.deleteItem(index);
        histories.remove(index);
        checkSize();
        saveHistories();
        if( histories == null || histories.isEmpty() ){
            mSearchView.hideHistoryMode();
        }
    }

    /**
     * A non-empty list keeps input mode on and is trimmed to SIZE entries; an empty list hides
     * this whole view.
     */
    protected void checkSize(){
        if(histories != null && !histories.isEmpty()){
            mSearchView.swithInputMode(true);
            while(histories.size() > SIZE){
                histories.remove(SIZE);
            }
        }else{
            setVisibility(GONE);
        }
    }

    @Override
    public void onItemClick(String item) {
        mSearchView.fillSearchData(item);
        mSearchView.onSearchHistory(item);
    }
}
