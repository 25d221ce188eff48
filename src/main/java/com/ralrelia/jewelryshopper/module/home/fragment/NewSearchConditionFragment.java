/*
 * Builds a product-search filter screen. Once the views exist, it fetches a list of
 * SearchCondition entries from SearchProvider, shows one option grid per attribute, and records
 * the user's picks in a key-to-string map. Style is the leading choice: picking a style resets the
 * FilterItem's other attributes and refills the size, color, shape, inset and seed grids from the
 * SearchCondition whose style matches. The in-stock toggle and the two price fields write into the
 * same FilterItem. On search, the map values and prices are copied into the FilterItem, which is
 * either handed back to the caller or used to open a new search screen.
 */
package com.ralrelia.jewelryshopper.module.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.BaseFragment;
import com.ralrelia.jewelryshopper.event.MessageEvent;
import com.ralrelia.jewelryshopper.event.MobEventUtils;
import com.ralrelia.jewelryshopper.model.FilterItem;
import com.ralrelia.jewelryshopper.model.SearchCondition;
import com.ralrelia.jewelryshopper.model.SearchConditionItem;
import com.ralrelia.jewelryshopper.module.home.presenter.SearchConditionAdapter;
import com.ralrelia.jewelryshopper.provider.SearchProvider;
import com.ralrelia.jewelryshopper.widget.UnScrollableGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NewSearchConditionFragment extends BaseFragment implements View.OnClickListener, SearchProvider.SearchConditionListCallBack {


    protected  View mArrowView;
    protected View mAvailableLayout;
    protected TextView mAvailableText;
    /**
     * Argument flag. When true, the grid listener lets the current style be picked again even in
     * result mode.
     */
    private static final String KEY_FROM_LATEST = "KEY_FROM_LATEST";
    private static final String PREFIX_LIGHT_EXPENSIVE = "轻奢";
    private static final String PREFIX_LIGHT_EXPENSIVE_RING = "轻奢戒指";
    private SearchProvider mProvider = new SearchProvider();
    /**
     * Working state between the grids and search(). Each attribute key ("style", "size", "color",
     * "shape", "inset", "seed") maps to a comma-joined string of picks. FilterItem receives these
     * values only in search().
     */
    private HashMap<String, String> map = new HashMap<>();
    protected EditText mPriceDownText;
    protected EditText mPriceUpText;

    private View mSizeView;
    private View mTypeView;
    private UnScrollableGridView mShapeButton;
    private View mShapeView;
    private View mColorView;
    private View mInsetView;
    private View mStyleView;

    private UnScrollableGridView mSizeButton;
    private UnScrollableGridView mTypeButton;
    private UnScrollableGridView mColorButton;
    private UnScrollableGridView mInsetButton;
    private UnScrollableGridView mStyleButton;


    /**
     * Stays null until onConditionFetch stores the fetched list on the UI thread. The lookups in
     * resumeData, handleQsShapeChanged and handleStyleSelection skip their search while it is null
     * or empty.
     */
    protected ArrayList<SearchCondition> mConditions;
    private boolean mIsFromLatest;

    /**
     * Taken from the arguments in onCreate and replaced with a new instance by clear(). Style is
     * written here directly, while the other attributes wait in map until search().
     */
    protected FilterItem mFilterItem;
    /**
     * Holds one style name per fetched condition, in list order, and feeds the style grid.
     */
    protected String[] mStyles;

    /**
     * 是否设置结果
     */
    protected boolean isSetResult;
    /**
     * Category string from the arguments, passed unchanged to getSearchConditionV2.
     */
    protected String mSearchConditionFilter;
    public static String TAG = "find";
    /**
     * In-stock toggle. showAvailableView maps true to goodsAmount 1 and false to 0.
     */
    protected boolean isAvailable=true;
    protected boolean mIsHeaderVisible=true;
    public NewSearchConditionFragment(){

    }

    /**
     * Opens the screen with an empty FilterItem and "boolean" set to false. That makes isSetResult
     * false, so search() opens a new search screen instead of returning a result.
     */
    public static void enter(Context activity){
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.ralrelia.jewelryshop.FilterItem",new FilterItem());
        bundle.putBoolean("boolean",false);
        CommonFragmentActivity.enter(activity, NewSearchConditionFragment.class.getName(), bundle);
    }
    @Override
    public String getTransactionTag() {
        return TAG;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mFilterItem = (FilterItem) bundle.getSerializable("com.ralrelia.jewelryshop.FilterItem");
            // Matches the default isAvailable of true. showAvailableView rewrites this value from
            // the toggle during initViews.
            mFilterItem.goodsAmount=1;
            mSearchConditionFilter = bundle.getString("com.ralrelia.jewelryshop.Category");
            // 是否为结果集页面
            isSetResult = bundle.getBoolean("boolean",true);
            // If "boolean" is absent, the default of true above puts the screen in result mode.
            mIsHeaderVisible = bundle.getBoolean("captcha", true);
            mIsFromLatest = bundle.getBoolean(KEY_FROM_LATEST, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_search_condition;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mSizeView = mRootView.findViewById(R.id.rl_size);
        mTypeView = mRootView.findViewById(R.id.rl_type);
        mColorView = mRootView.findViewById(R.id.rl_color);
        mShapeView = mRootView.findViewById(R.id.rl_shape);
        mInsetView = mRootView.findViewById(R.id.rl_inset);
        mStyleView = mRootView.findViewById(R.id.rl_style);

        mColorButton = (UnScrollableGridView) mRootView.findViewById(R.id.btn_color);
        mSizeButton = (UnScrollableGridView) mRootView.findViewById(R.id.btn_size);
        mTypeButton = (UnScrollableGridView) mRootView.findViewById(R.id.btn_type);
        mShapeButton = (UnScrollableGridView) mRootView.findViewById(R.id.btn_shape);
        mInsetButton = (UnScrollableGridView) mRootView.findViewById(R.id.btn_inset);
        mStyleButton = (UnScrollableGridView) mRootView.findViewById(R.id.btn_style);
        mRootView.findViewById(R.id.btn_search).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_clear).setOnClickListener(this);
        mPriceDownText = (EditText) mRootView.findViewById(R.id.et_price_down);
        mPriceUpText = (EditText) mRootView.findViewById(R.id.et_price_up);
        mArrowView=mRootView.findViewById(R.id.iv_select);
        mAvailableLayout=mRootView.findViewById(R.id.rl_search_button);
        mAvailableLayout.setOnClickListener(this);
        mAvailableText=(TextView) mRootView.findViewById(R.id.tv_condition);
        mAvailableText.setText("仅看有货");
        // mFilterItem from onCreate must already be set for these calls. The grids are filled
        // later, when the asynchronous fetch started by getCondition() answers.
        showAvailableView();
        showPrice();
        getCondition();
    }

    protected void showAvailableView(){

        mArrowView.setVisibility(isAvailable?View.VISIBLE:View.GONE);
        mFilterItem.goodsAmount=isAvailable?1:0;
        mAvailableText.setEnabled(isAvailable);
        mAvailableLayout.setBackgroundResource(isAvailable?R.drawable.shape_search_condition_item_selected:R.drawable.shape_search_condition_item_normal);
    }

    private void showDataAndView(ArrayList<SearchCondition> conditions) {
        // A null or empty list does nothing, so the grids keep whatever they showed before.
        if (conditions != null && conditions.size() > 0) {
            // The first condition fills the attribute grids. When a style is already set,
            // resumeData later rebuilds them from the condition whose style matches.
            SearchCondition searchCondition = conditions.get(0);
            showConditionView(searchCondition);
            mStyles = new String[conditions.size()];
            for (int position = 0; position < conditions.size(); position++) {
                mStyles[position] = conditions.get(position).style ;
            }
            // 第一个风格
            if (TextUtils.isEmpty(mFilterItem.style)) {
                // With an empty style and conditions ["A","B"], the filter becomes style "A" with
                // A's cateName, and A is shown selected in the style grid.
                mFilterItem.style = searchCondition.style;
                mFilterItem.cateName = searchCondition.cateName;
            } else {
                resumeData();
            }

            map.put("style", mFilterItem.style);
            setData(mStyleView,mStyleButton, "style", mStyles, mFilterItem.style);
        }
    }


    protected void resumeData(){
        // Clearing drops stale picks. showConditionView then writes each shown key back into map
        // from the FilterItem fields. If no condition matches, condition ends up null,
        // showConditionView does nothing, and the grids keep their previous content.
        map.clear();
        map.put("style", mFilterItem.style);
        if (mConditions != null && mConditions.size() > 0) {
            SearchCondition condition = null;
            for (int i = 0; i < mConditions.size(); i++) {
                condition = mConditions.get(i);
                if (condition.style != null && condition.style.equalsIgnoreCase(mFilterItem.style)) {
                    mFilterItem.cateName = condition.cateName;
                    break;
                }
                // Resetting to null on every miss means a null after the loop signals that nothing
                // matched.
                condition = null;
            }
            showConditionView(condition);
        }
        showPrice();
    }

    protected void showPrice(){
        // Zero or negative shows a blank lower field. A blank upper field covers both 0 and
        // Integer.MAX_VALUE, which search() uses for no upper limit: 0..MAX shows two blanks,
        // while 500..2000 shows "500" and "2000".
        if(mFilterItem.marketPriceDown>0){
            mPriceDownText.setText(String.valueOf(mFilterItem.marketPriceDown));
        }else {
            mPriceDownText.setText("");
        }

        if(mFilterItem.marketPriceUp>0&&mFilterItem.marketPriceUp<Integer.MAX_VALUE){
            mPriceUpText.setText(String.valueOf(mFilterItem.marketPriceUp));
        }else {
            mPriceUpText.setText("");
        }
    }

    /**
     * Size is hidden when either the condition's style or the picked style contains
     * PREFIX_LIGHT_EXPENSIVE, unless the picked shape contains PREFIX_LIGHT_EXPENSIVE_RING.
     * Picking a ring shape under such a style therefore brings size back.
     */
    private boolean isSizeVisible(SearchCondition searchCondition){
        boolean isSizeVisible=true;
        boolean mayNoSize = (searchCondition.style.contains(PREFIX_LIGHT_EXPENSIVE) || (map.get("style") != null && (map.get("style").contains(PREFIX_LIGHT_EXPENSIVE)))) && ((map.get("shape") == null || !map.get("shape").contains(PREFIX_LIGHT_EXPENSIVE_RING)));
        if (mayNoSize) {
            isSizeVisible = false;
        }
        return  isSizeVisible;
    }

    /**
     * A null condition leaves all five grids untouched.
     */
    protected void showConditionView(SearchCondition searchCondition){
        if (searchCondition != null) {
            // Passing null data makes setData hide the size section.
            setData(mSizeView,mSizeButton, "size",isSizeVisible(searchCondition)?searchCondition.sizes:null, mFilterItem.size);
            setData(mColorView,mColorButton, "color", searchCondition.colors, mFilterItem.color);
            setData(mShapeView,mShapeButton, "shape", searchCondition.shapes, mFilterItem.shape);
            setData(mInsetView,mInsetButton, "inset", searchCondition.inset, mFilterItem.inset);
            // The type grid stores its picks under "seed", the key search() reads for
            // FilterItem.seed.
            setData(mTypeView,mTypeButton, "seed", searchCondition.seeds, mFilterItem.seed);
        }
    }

    /**
     * Shows the section only if data has at least one non-blank name. Otherwise it hides the
     * section and leaves map untouched. selection is a comma-joined string, and items whose name
     * equals one of its parts start selected.
     */
    private void setData(View view, final UnScrollableGridView gridView, final String key, String[] data, String selection) {
        if (data != null && data.length > 0) {
            view.setVisibility(View.VISIBLE);
            // Every rebuild resets this key in map to the given selection, which is the
            // FilterItem's stored value, not any unsaved picks.
            map.put(key, selection);

            List<SearchConditionItem> mItems = new ArrayList<>(data.length);
            List<String> selections = null;
            if (!TextUtils.isEmpty(selection)) {
                selections = Arrays.asList(selection.split(","));
            }
            for (String name : data) {
                if (!TextUtils.isEmpty(name)) {
                    SearchConditionItem item = new SearchConditionItem();
                    item.key = key;
                    item.name = name;
                    // Matching is exact and case-sensitive against each comma part: "18K,PT"
                    // selects "PT" but not "pt".
                    item.isSelected = selections != null && selections.contains(name);
                    mItems.add(item);
                }
            }
            if (!mItems.isEmpty()) {
                // A new adapter is built on every rebuild. The listener keeps a reference to it so
                // it can redraw after each pick.
                final SearchConditionAdapter adapter = new SearchConditionAdapter(getActivity(), mItems);
                adapter.setItemSelectListener(new SearchConditionAdapter.ItemSelectListener() {
                    // A pick is ignored only when all of these hold: it repeats the current style,
                    // the screen is in result mode, the key is "style", and the screen did not
                    // come from latest. The order of the calls below matters: map is updated
                    // first, because handleQsShapeChanged reads the new shape from map. A deselect
                    // passes a null style, so handleStyleSelection resets nothing.
                    @Override
                    public void selectItem(String key, String selection, boolean isSelected) {
                        // 结果页不允许重复选择当前风格
                        if (!selection.equals(mFilterItem.style) || !isSetResult || !"style".equals(key) || mIsFromLatest) {
                            handleSelection(key, selection, isSelected);
                            handleQsShapeChanged(key,selection,isSelected);
                            handleStyleSelection(key, !isSelected ? null : selection);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                gridView.setAdapter(adapter);
            } else {
                view.setVisibility(View.GONE);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }
    /**
     * Acts only for shape picks containing PREFIX_LIGHT_EXPENSIVE_RING, on both select and
     * deselect. It takes the first condition whose style contains PREFIX_LIGHT_EXPENSIVE, rebuilds
     * the size grid, and empties "size" in map when size is hidden, so search() sends no size.
     */
    private void handleQsShapeChanged(String key,String selection,boolean isSelected){
        if(!key.equalsIgnoreCase("shape")||!selection.contains(PREFIX_LIGHT_EXPENSIVE_RING)){
            return;
        }
        if (mConditions != null && mConditions.size() > 0) {
            SearchCondition condition = null;
            for (int i = 0; i < mConditions.size(); i++) {
                condition = mConditions.get(i);
                if (condition.style != null && condition.style.contains(PREFIX_LIGHT_EXPENSIVE)) {
                    break;
                }
                condition = null;
            }
            boolean isSizeVisible = isSizeVisible(condition);
            // While size is visible, setData resets map "size" to mFilterItem.size.
            setData(mSizeView,mSizeButton, "size",isSizeVisible?condition.sizes:null, mFilterItem.size);
            if (!isSizeVisible) {
                map.put("size", "");
            }
        }
    }

    /**
     * map holds each key's picks as one comma-joined string. A pick is appended, and a removal
     * drops that exact entry: "a,b,c" minus "b" gives "a,c", and a lone value equal to it becomes
     * "".
     */
    protected void handleSelection(String key, String selection, boolean isSelected) {
        // On an empty entry, a deselect does nothing. Appending does not check for duplicates, so
        // "a" plus "b" gives "a,b". Removal uses removeAll, so it drops every equal entry.
        String original = map.get(key);
        if (TextUtils.isEmpty(original)) {
            if (isSelected)
                map.put(key, selection);
            return;
        } else {
            if (isSelected) {
                map.put(key, original + "," + selection);
            } else {
                if (original.split(",").length > 1) {
                    List<String> picks = new ArrayList<>(Arrays.asList(original.split(",")));
                    picks.removeAll(Arrays.asList(selection));
                    original = TextUtils.join(",", picks);
                } else {
                    original = original.equals(selection) ? "" : original;
                }
                map.put(key, original);
            }
        }
    }

    /**
     * Ignores deselects and other keys. Picking a style discards all other attribute values,
     * including price.
     */
    protected void handleStyleSelection(String key, String selection) {
        if (!"style".equalsIgnoreCase(key) || TextUtils.isEmpty(selection)) {
            return;
        }
        mFilterItem.style = selection;
        mFilterItem.shape = null;
        mFilterItem.size = null;
        mFilterItem.color = null;
        mFilterItem.inset = null;
        mFilterItem.seed = null;
        mFilterItem.price = null;
        // After clearing, showConditionView writes the now-null FilterItem values back into map
        // for each shown grid, so every grid starts unselected.
        map.clear();
        map.put("style", mFilterItem.style);
        if (mConditions != null && mConditions.size() > 0) {
            SearchCondition condition = null;
            for (int i = 0; i < mConditions.size(); i++) {
                condition = mConditions.get(i);
                if (condition.style != null && condition.style.equalsIgnoreCase(selection)) {
                    mFilterItem.cateName = condition.cateName;
                    break;
                }
                condition = null;
            }
            // If the picked style matches no condition, the grids keep their old items while map
            // holds only the style.
            showConditionView(condition);
        }
    }

    private void getCondition() {
        // Both onConditionFetch and onError dismiss this progress indicator.
        showPayLoadingProgress(false);
        mProvider.getSearchConditionV2(mSearchConditionFilter, this);
    }
    @Override
    protected boolean isHeaderVisible(){
        return mIsHeaderVisible;
    }

    @Override
    protected boolean isBackVisible(){
        return true;
    }

    @Override
    protected String getTitleText() {
        return "筛选条件";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                clear();
                break;
            case R.id.btn_search:
                search();
                break;
            case R.id.rl_search_button:
               handleAvailableAction();
                break;
            default:
                break;
        }

    }

    protected void handleAvailableAction(){
        // Flips the toggle. showAvailableView then updates goodsAmount and the arrow, text and
        // background to match.
        isAvailable=!isAvailable;
        showAvailableView();
    }

    private void clear() {
        map.clear();
        // A fresh filter drops every pick. If its style is empty, showDataAndView falls back to
        // the first condition's style.
        mFilterItem=new FilterItem();
        showDataAndView(mConditions);
        isAvailable=true;
        showAvailableView();
        // The price bounds are reset after showDataAndView, and the final showPrice blanks both
        // fields.
        mFilterItem.marketPriceUp = Integer.MAX_VALUE;
        mFilterItem.marketPriceDown = 0;
        // The reset sends a different analytics event in result mode than on the main filter.
        if (isSetResult) {
            MobEventUtils.sendSearchFilterResetEvent(getActivity());
        } else {
            MobEventUtils.sendMainFilterResetEvent(getActivity());
        }
        showPrice();
    }

    private void search() {
        // A style is required. Without one, the search stops with a toast.
        if (TextUtils.isEmpty(mFilterItem.style)) {
            showToast("请选择您要查询的品类");
            return;
        }
        String priceDown = mPriceDownText.getText().toString().trim();
        String priceUp = mPriceUpText.getText().toString().trim();
        checkPositiveNumber(priceDown);
        checkPositiveNumber(priceUp);
        // A blank field keeps its default. Input "" and "300" gives a range of 0..300, while "800"
        // and "300" is rejected below.
        int marketPriceDown = 0;
        int marketPriceUp = Integer.MAX_VALUE;
        if (!TextUtils.isEmpty(priceDown)) {
            if (!ApplicationDelegate.isPositiveNumeric(priceDown)) {
                showToast("请输入正确的价格");
                return;
            } else
                marketPriceDown = Integer.parseInt(priceDown);
        }
        if (!TextUtils.isEmpty(priceUp)) {
            if (!ApplicationDelegate.isPositiveNumeric(priceUp)) {
                showToast("请输入正确的价格");
                return;
            } else
                marketPriceUp = Integer.parseInt(priceUp);
        }
        if (marketPriceDown > marketPriceUp) {
            showToast("请输入正确的价格");
            return;
        }

        mFilterItem.marketPriceDown = marketPriceDown;
        mFilterItem.marketPriceUp = marketPriceUp;
        // Keys never shown or set read as null and reach FilterItem as null.
        String size = map.get("size");
        String type = map.get("seed");
        String color = map.get("color");
        String price = map.get("prices");
        String shape = map.get("shape");
        String inset = map.get("inset");
        // checkCondition turns the no-limit label into "", so an explicit no-limit pick means no
        // restriction.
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
        // searchType is 0 in result mode and 1 when a new search is opened, which lets the
        // receiver tell the two apart.
        mFilterItem.isSearch=false;
        MobclickAgent.onEvent(getActivity(), "search_submit");
        // On the result page the filter goes back through setResult and an EventBus message, and
        // the page closes (in the search screen's drawer, event 38 closes the drawer).
        // Otherwise a new search screen is opened and this one is closed.
        if (isSetResult) {
            mFilterItem.searchType = 0;
            MobEventUtils.sendSearchFilterSearchEvent(getActivity(), mFilterItem);
            Intent intent = new Intent();
            intent.putExtra("com.ralrelia.jewelryshop.FilterItem",mFilterItem);
            getActivity().setResult(Activity.RESULT_OK,intent);
            EventBus.getDefault().post(new MessageEvent(mFilterItem, MessageEvent.EVENT_FILTER_ITEM_SELECTED));
            // The screen pops itself only when it is not nested inside another fragment.
            if (getParentFragment() == null) {
                onBackPressed();
            }
        } else {
            mFilterItem.searchType = 1;
            MobEventUtils.sendMainFilterSearchEvent(getActivity(), mFilterItem);
            // The new screen receives mFilterItem, and this one closes right after.
            ProductSearchFragment.enterFilter(getActivity(),"6",mFilterItem);
            onBackPressed();
        }

    }

    /**
     * Only shows a toast and never stops the search. search() repeats the same test itself to
     * abort.
     */
    protected void checkPositiveNumber(String price) {

        if (!TextUtils.isEmpty(price)) {
            if (!ApplicationDelegate.isPositiveNumeric(price)) {
                showToast("请输入正确的价格");
            }
        }
    }

    /**
     * Compares with equals, so a null condition is returned as null.
     */
    private String checkCondition(String condition) {
        String defaultText = getString(R.string.label_no_limit);
        if (defaultText.equals(condition)) {
            return "";
        }
        return condition;
    }
    @Override
    public void onConditionFetch(final ArrayList<SearchCondition> conditions) {
        // The progress indicator is dismissed before the checks, so it closes even when the result
        // is dropped. A null list, or a fragment no longer attached to an activity, discards the
        // result.
        dismissPayLoadingProgress();
        if (conditions == null || getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Storing mConditions and building the grids both run on the UI thread, because
                // the callback's thread is not guaranteed to be the UI thread.
                NewSearchConditionFragment.this.mConditions=conditions;
                showDataAndView(conditions);
            }
        });
    }
    @Override
    public void onError(String errorMessage) {
        dismissPayLoadingProgress();
        // showToastInThread is used for the same reason: this callback may arrive off the UI
        // thread.
        showToastInThread(errorMessage);
    }

}
