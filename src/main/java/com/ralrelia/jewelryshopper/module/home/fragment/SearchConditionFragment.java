/*
 * Builds the jewelry search filter screen from a list of SearchCondition entries, each carrying a
 * style and its option lists. The list comes from the copy cached on ApplicationDelegate, or from
 * SearchProvider when nothing is cached. Each attribute that has options gets one
 * SearchConditionButton row, filled from the first condition. Picking another style redraws the
 * rows from that style's condition. Every current choice lives in the key-to-selection map, which
 * clear() rebuilds and search() reads, turning "no limit" labels into empty strings and price text
 * into numeric bounds before opening the product list with the filled FilterItem.
 */
package com.ralrelia.jewelryshopper.module.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.model.FilterItem;
import com.ralrelia.jewelryshopper.model.SearchCondition;
import com.ralrelia.jewelryshopper.provider.SearchProvider;
import com.ralrelia.jewelryshopper.widget.SearchConditionButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchConditionFragment extends BaseFragment implements View.OnClickListener, SearchProvider.SearchConditionListCallBack{

    public static String TAG = "find";
    /**
     * Filter being built: initViews reads it from the arguments, clear() replaces it, and search()
     * fills it and passes it on. enter() always supplies a fresh FilterItem under the key
     * initViews reads.
     */
    protected FilterItem mFilterItem;
    /**
     * Row containers, one per attribute; setData hides a row whose option list is null or empty.
     */
    private View mSizeView;
    private View mTypeView;
    private View mColorView;
    private View mShapeView;
    private View mInsetView;
    private View mPriceView;
    private View mStyleView;

    private SearchConditionButton mSizeButton;
    private SearchConditionButton mTypeButton;
    private SearchConditionButton mColorButton;
    private SearchConditionButton mShapeButton;
    private SearchConditionButton mInsetButton;
    private SearchConditionButton mPriceButton;
    private SearchConditionButton mStyleButton;

    private SearchProvider mProvider = new SearchProvider();
    /**
     * Current selection per condition key ("size", "color", "shape", "inset", "seed", "prices",
     * "style"). setData seeds it with each row's initial selection, button listeners overwrite it,
     * and search() reads it back.
     */
    private HashMap<String,String> map = new HashMap<>();
    /**
     * Style names of every condition, in list order, used as the options of the style button.
     */
    protected String[] mStyles;


    /**
     * Opens this screen inside CommonFragmentActivity with an empty FilterItem.
     */
    public static void enter(Context context){
        Bundle data = new Bundle();
        data.putSerializable("com.ralrelia.jewelryshop.FilterItem",new FilterItem());
        CommonFragmentActivity.enter(context,SearchConditionFragment.class.getName(),data);
    }


    @Override
    public String getTransactionTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_condition;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Bundle args = getArguments();
        if (args != null){
            mFilterItem = (FilterItem) args.getSerializable("com.ralrelia.jewelryshop.FilterItem");
        }

        mSizeView = mRootView.findViewById(R.id.rl_size);
        mTypeView = mRootView.findViewById(R.id.rl_type);
        mColorView = mRootView.findViewById(R.id.rl_color);
        mShapeView = mRootView.findViewById(R.id.rl_shape);
        mInsetView = mRootView.findViewById(R.id.rl_inset);
        mPriceView = mRootView.findViewById(R.id.rl_price);
        mStyleView = mRootView.findViewById(R.id.rl_style);

        mColorButton = (SearchConditionButton) mRootView.findViewById(R.id.btn_color);
        mSizeButton = (SearchConditionButton) mRootView.findViewById(R.id.btn_size);
        mTypeButton = (SearchConditionButton) mRootView.findViewById(R.id.btn_type);
        mShapeButton = (SearchConditionButton) mRootView.findViewById(R.id.btn_shape);
        mInsetButton = (SearchConditionButton) mRootView.findViewById(R.id.btn_inset);
        mPriceButton = (SearchConditionButton) mRootView.findViewById(R.id.btn_price);
        mStyleButton = (SearchConditionButton) mRootView.findViewById(R.id.btn_style);

        mRootView.findViewById(R.id.btn_search).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_clear).setOnClickListener(this);

        // Conditions cached by an earlier fetch are reused. Only when none are cached does it show
        // the loading indicator and query SearchProvider, whose result arrives in
        // onConditionFetch.
        ArrayList<SearchCondition> conditions = ApplicationDelegate.getInstance().getSearchConditions();
        if (conditions != null && conditions.size() > 0){
            showDataAndView(conditions);
        }else {
            getCondition();
        }
    }

    /**
     * Defaults to the first condition. Its option lists fill the attribute rows, using whatever
     * the FilterItem already holds as each selection. Then its style and cateName go into the
     * filter, and the style row lists every condition's style. With conditions A (style ring) and
     * B (style pendant), mStyles is {ring, pendant} and ring is selected.
     */
    private void showDataAndView(ArrayList<SearchCondition> conditions) {
        if (conditions != null && conditions.size() > 0){
            SearchCondition searchCondition = conditions.get(0);

            showConditionView(searchCondition);

            mStyles = new String[conditions.size()];
            for (int i = 0; i < conditions.size(); i++) {
                mStyles[i] = conditions.get(i).style;
            }
            // Overwrites any style carried in from the arguments, so the first condition's style
            // is the one shown selected.
            mFilterItem.style = searchCondition.style;
            mFilterItem.cateName = searchCondition.cateName;
            map.put("style",mFilterItem.style);
            setData(mStyleView, mStyleButton, "style", mStyles, mFilterItem.style);
        }
    }

    /**
     * Refills the six attribute rows from one condition; a null condition leaves the rows as they
     * are. The keys passed here are the ones search() reads: the type row is stored under "seed"
     * and the price row under "prices".
     */
    protected void showConditionView(SearchCondition searchCondition) {
        if (searchCondition != null) {
            setData(mSizeView,mSizeButton,"size",searchCondition.sizes,mFilterItem.size);
            setData(mColorView,mColorButton, "color",searchCondition.colors,mFilterItem.color);
            setData(mShapeView,mShapeButton,"shape",searchCondition.shapes,mFilterItem.shape);
            setData(mInsetView,mInsetButton, "inset",searchCondition.inset,mFilterItem.inset);
            setData(mTypeView,mTypeButton,  "seed",searchCondition.seeds,mFilterItem.seed);
            setData(mPriceView,mPriceButton, "prices",searchCondition.prices,mFilterItem.price);
        }
    }

    /**
     * A row is shown only when it has options. The button gets its options, key and initial
     * selection, and that selection is put in map before the user touches anything. A null or
     * empty list hides the row and removes its key, so search() then reads null for it. Each call
     * sets a listener that stores later picks in map and forwards them to handleStyleSelection.
     */
    private void setData(View view, SearchConditionButton button, String key, String[] data, String selection) {
        if (data != null && data.length > 0){
            button.setData(data);
            button.setKey(key);
            button.setSelection(selection);
            button.redraw();
            view.setVisibility(View.VISIBLE);
            map.put(key,selection);
            button.setItemListener(new SearchConditionButton.ItemSelectListener() {
                @Override
                public void selectItem(String key, String selection) {
                    map.put(key,selection);
                    handleStyleSelection(key,selection);
                }
            });
        }else {
            view.setVisibility(View.GONE);
            map.remove(key);
        }
    }

    /**
     * Acts only on the style key. It searches the cached conditions case-insensitively for the
     * picked style, copies that condition's cateName and redraws the rows from it. The redrawn
     * rows take their selection from mFilterItem fields, not from map.
     */
    protected void handleStyleSelection(String key, String selection) {
        if ("style".equalsIgnoreCase(key)){
            mFilterItem.style = selection;
            ArrayList<SearchCondition> conditions = ApplicationDelegate.getInstance().getSearchConditions();
            if (conditions != null && conditions.size() > 0){
                SearchCondition condition = null;
                for (int i = 0;i<conditions.size(); i++){
                    condition = conditions.get(i);
                    if (condition.style != null && condition.style.equalsIgnoreCase(selection)){
                        mFilterItem.cateName = condition.cateName;
                        break;
                    }else {
                        // Resetting to null means a loop that finds no match passes null, not the
                        // last condition checked, so the rows stay unchanged.
                        condition = null;
                    }
                }
                showConditionView(condition);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs an analytics event on every resume, not only on first display.
        MobclickAgent.onEvent(getContext(),"search_page");
    }

    private void getCondition() {
        // Both onConditionFetch and onError dismiss this indicator.
        showPayLoadingProgress(false);
        mProvider.getSearchConditionV2(this);
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected boolean isBackVisible() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "筛选条件";
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_clear:
                clear();
                break;
            case R.id.btn_search:
                search();
                break;
        }
    }

    /**
     * Resets to a fresh FilterItem and redraws from the cached conditions, so each row falls back
     * to the selection a new FilterItem holds and the style returns to the first condition. With
     * nothing cached, map stays empty after the clear.
     */
    private void clear() {
        map.clear();
        mFilterItem = new FilterItem();
        ArrayList<SearchCondition> conditions = ApplicationDelegate.getInstance().getSearchConditions();
        showDataAndView(conditions);
    }

    /**
     * A style is required; without one only a toast is shown and nothing is navigated.
     */
    private void search() {
        if (TextUtils.isEmpty(mFilterItem.style)){
            showToast("请选择您要查询的品类");
        }else{
            String size = map.get("size");
            String type = map.get("seed");
            String color = map.get("color");
            String price = map.get("prices");
            String shape = map.get("shape");
            String inset = map.get("inset");

            // Rows left at the no-limit label become empty strings, while keys of hidden rows stay
            // null.
            size = checkCondition(size);
            type = checkCondition(type);
            color = checkCondition(color);
            price = checkCondition(price);
            shape = checkCondition(shape);
            inset = checkCondition(inset);
            price = checkCondition(price);

            mFilterItem.size = size;
            mFilterItem.seed = type;
            mFilterItem.color = color;
            mFilterItem.shape = shape;
            mFilterItem.inset = inset;
            mFilterItem.price = price;

            // Price text sets the bounds. "100-500" gives down 100, up 500; "100-" splits to one
            // part and sets only down. "500以上" gives down 500, up Integer.MAX_VALUE; "100以下" gives
            // down 0, up 100. An empty string, the no-limit case, gives 0 to Integer.MAX_VALUE, as
            // does any parse failure, even after down was set. A null price leaves both bounds as
            // they were.
            if (price != null){
                try {
                    String splitter = "-";
                    String more = "以上";
                    String less = "以下";
                    try {
                        if (price.contains(splitter)){
                            String[] range = price.split(splitter);
                            if (range != null && range.length > 0){
                                mFilterItem.marketPriceDown = Integer.parseInt(range[0]);
                                if (range.length > 1){
                                    mFilterItem.marketPriceUp = Integer.parseInt(range[1]);
                                }
                            }
                        }else if (price.contains(more)){
                            price = price.replace(more,"");
                            mFilterItem.marketPriceDown = Integer.parseInt(price);
                            mFilterItem.marketPriceUp = Integer.MAX_VALUE;
                        }else if (price.contains(less)){
                            price = price.replace(less,"");
                            mFilterItem.marketPriceUp = Integer.parseInt(price);
                            mFilterItem.marketPriceDown = 0;
                        }else if (TextUtils.isEmpty(price)){
                            mFilterItem.marketPriceDown = 0;
                            mFilterItem.marketPriceUp = Integer.MAX_VALUE;
                        }
                    }catch (Exception e){
                        mFilterItem.marketPriceDown = 0;
                        mFilterItem.marketPriceUp = Integer.MAX_VALUE;
                    }
                }catch (Exception e){

                }
            }

            // The list page title is the chosen shape when there is one, otherwise the style.
            mFilterItem.showName = TextUtils.isEmpty(mFilterItem.shape)?mFilterItem.style:mFilterItem.shape;
            CategoryProductListFragment.enter(getActivity(), mFilterItem);

            MobclickAgent.onEvent(getActivity(),"search_submit");
        }
    }

    /**
     * Maps the localized no-limit label to an empty string; any other value, null included, is
     * returned unchanged.
     */
    private String checkCondition(String condition) {
        String defaultText = getString(R.string.label_no_limit);
        return defaultText.equals(condition)?"":condition;
    }

    @Override
    public void onConditionFetch(final ArrayList<SearchCondition> conditions) {
        dismissPayLoadingProgress();
        if (conditions != null && getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ApplicationDelegate.getInstance().setSearchCondition(conditions);
                    showDataAndView(conditions);
                }
            });
        }
    }

    @Override
    public void onError(String errorMessage) {
        dismissPayLoadingProgress();
        showToastInThread(errorMessage);
    }
}
