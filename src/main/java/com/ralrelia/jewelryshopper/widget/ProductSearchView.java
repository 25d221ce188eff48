/*
 * A search bar view that turns typed text into either a plain keyword search or a guided filter
 * search. Typing schedules a check that runs 400 ms after the last edit. The check sorts the text
 * with regexes into a FilterItem (price, ring size, bracelet size or product name) or null, and
 * asks the paired history view to show the matching guide. Picking a guide option sends the stored
 * item through onSearchGuideViewOperation, which sets category, style, shape and price bounds,
 * logs analytics events, saves the text to history and passes the item to the callback.
 * setUpWithSearchHistoryView must be called before any typing or clicking, since those paths use
 * the history view directly.
 */
package com.ralrelia.jewelryshopper.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.event.MobEventUtils;
import com.ralrelia.jewelryshopper.model.FilterItem;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Inflates its own layout and handles clicks on the return, cancel, clear and text views itself.
 */
public class ProductSearchView extends LinearLayout implements View.OnClickListener{

    /**
     * Shown outside edit mode and hidden while editing; a click runs the host activity's back
     * handling.
     */
    protected View mReturnView;
    protected EditText mSearchText;
    /**
     * Visible only in edit mode; a click leaves edit mode without searching.
     */
    protected View mCancelView;
    /**
     * Assigned only by setUpWithSearchHistoryView, not by init; it also hosts the guide views.
     */
    protected ProductSearchHistoryView mSearchHistoryView;
    /**
     * Set through setSearchCallback; onSearch and onSearchHistory skip it when it is null.
     */
    protected SearchCallback mSearchCallback;
    //GuideView搜索展示相关
    private FilterItem mGuideFilterItem;

    /**
     * Each constructor calls init after the LinearLayout constructor, so a subclass's getLayoutId
     * and init overrides run during construction.
     */
    public ProductSearchView(Context context) {
        super(context);
        init();
    }

    public ProductSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProductSearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 导流类搜索统一动作
     */
    protected void actionBeforeGuideSearch(){
        // Every guide branch passes through here, so each handed-over item carries goodsAmount 1
        // and searchType 1.
        mGuideFilterItem.goodsAmount = 1;
        mGuideFilterItem.searchType = 1;
        // Leaves edit mode first, then saves the raw typed text to history, not the filter values.
        hideHistoryMode();
        mSearchHistoryView.saveHistoryOnSearch(mSearchText.getText().toString());

    }


    /**GuideView的结果展示都是由ProductSearchView实现
     * @param guideType
     */
    public void onSearchGuideViewOperation(int guideType){

        // Cases 1 to 6 are price guides and pass category id "11". Cases 1 to 3 set an upper bound
        // from the price with a lower bound of 0. Cases 4 to 6 set a lower bound with an upper
        // bound of Integer.MAX_VALUE. Cases 7 to 14 are size guides that set style and shape, set
        // the lower bound to 0 and pass "10". Any other value does nothing. mGuideFilterItem must
        // hold the result of the last check.
        switch (guideType){
            case 1:
                mGuideFilterItem.style = "";
                MobclickAgent.onEvent(ProductSearchView.this.getContext(), "n_search_sch_gd_price");
                // Example: typing "3万" stores price "30000", so this search gets marketPriceUp
                // 30000 and marketPriceDown 0.
                mGuideFilterItem.marketPriceUp = parsePriceLimit(mGuideFilterItem.price);
                mGuideFilterItem.marketPriceDown = 0;
                actionBeforeGuideSearch();
                mSearchCallback.onGuideFilterSearch(mGuideFilterItem, "11");
                break;
            case 2:
                MobclickAgent.onEvent(ProductSearchView.this.getContext(), "n_search_sch_gd_price");
                mGuideFilterItem.style = "手镯";
                mGuideFilterItem.cateName = "翡翠";
                MobEventUtils.sendSearchPriceGdStyleEvent(ProductSearchView.this.getContext(), mGuideFilterItem.style);
                mGuideFilterItem.marketPriceUp = parsePriceLimit(mGuideFilterItem.price);
                mGuideFilterItem.marketPriceDown = 0;
                actionBeforeGuideSearch();
                mSearchCallback.onGuideFilterSearch(mGuideFilterItem, "11");
                break;
            case 3:
                mGuideFilterItem.cateName = "翡翠";
                mGuideFilterItem.style = "挂件";
                MobEventUtils.sendSearchPriceGdStyleEvent(ProductSearchView.this.getContext(), mGuideFilterItem.style);
                MobclickAgent.onEvent(ProductSearchView.this.getContext(), "n_search_sch_gd_price");
                mGuideFilterItem.marketPriceUp = parsePriceLimit(mGuideFilterItem.price);
                mGuideFilterItem.marketPriceDown = 0;
                actionBeforeGuideSearch();
                mSearchCallback.onGuideFilterSearch(mGuideFilterItem, "11");
                break;
            case 4:
                mGuideFilterItem.style = "";
                MobclickAgent.onEvent(ProductSearchView.this.getContext(), "n_search_sch_gd_price");
                mGuideFilterItem.marketPriceDown = mGuideFilterItem.price == null ? null : parsePriceLimit(mGuideFilterItem.price);
                // An upper bound of Integer.MAX_VALUE leaves the range open above the typed price.
                mGuideFilterItem.marketPriceUp = Integer.MAX_VALUE;
                actionBeforeGuideSearch();
                mSearchCallback.onGuideFilterSearch(mGuideFilterItem, "11");
                break;
            case 5:
                MobclickAgent.onEvent(ProductSearchView.this.getContext(), "n_search_sch_gd_price");
                mGuideFilterItem.cateName = "翡翠";
                mGuideFilterItem.style = "手镯";
                MobEventUtils.sendSearchPriceGdStyleEvent(ProductSearchView.this.getContext(), mGuideFilterItem.style);
                mGuideFilterItem.marketPriceDown = parsePriceLimit(mGuideFilterItem.price);
                mGuideFilterItem.marketPriceUp = Integer.MAX_VALUE;
                actionBeforeGuideSearch();
                mSearchCallback.onGuideFilterSearch(mGuideFilterItem, "11");
                break;
            case 6:
                mGuideFilterItem.cateName = "翡翠";
                mGuideFilterItem.style = "挂件";
                MobEventUtils.sendSearchPriceGdStyleEvent(ProductSearchView.this.getContext(), mGuideFilterItem.style);
                MobclickAgent.onEvent(ProductSearchView.this.getContext(), "n_search_sch_gd_price");
                mGuideFilterItem.marketPriceDown = parsePriceLimit(mGuideFilterItem.price);
                mGuideFilterItem.marketPriceUp = Integer.MAX_VALUE;
                actionBeforeGuideSearch();
                mSearchCallback.onGuideFilterSearch(mGuideFilterItem, "11");
                break;
            case 7:
                MobclickAgent.onEvent(ProductSearchView.this.getContext(), "n_search_sch_gd_size");
                mGuideFilterItem.cateName = "翡翠";
                mGuideFilterItem.style = "戒指";
                mGuideFilterItem.shape = "";
                // Size guides leave marketPriceUp as it is on the item and only reset the lower
                // bound.
                mGuideFilterItem.marketPriceDown = 0;
                actionBeforeGuideSearch();
                // The category id is passed through unchanged; its meaning belongs to the callback
                // implementation.
                mSearchCallback.onGuideFilterSearch(mGuideFilterItem, "10");
                break;
            case 8:
                MobclickAgent.onEvent(ProductSearchView.this.getContext(), "n_search_sch_gd_size");
                mGuideFilterItem.shape = "指环";
                MobEventUtils.sendSearchSizeGdStyleEvent(ProductSearchView.this.getContext(), mGuideFilterItem.shape);
                mGuideFilterItem.cateName = "翡翠";
                mGuideFilterItem.style = "戒指";
                mGuideFilterItem.marketPriceDown = 0;
                actionBeforeGuideSearch();
                mSearchCallback.onGuideFilterSearch(mGuideFilterItem, "10");
                break;
            case 9:
                MobclickAgent.onEvent(ProductSearchView.this.getContext(), "n_search_sch_gd_size");
                mGuideFilterItem.shape = "男戒";
                mGuideFilterItem.cateName = "翡翠";
                mGuideFilterItem.style = "戒指";
                mGuideFilterItem.marketPriceDown = 0;
                actionBeforeGuideSearch();
                mSearchCallback.onGuideFilterSearch(mGuideFilterItem, "10");
                break;
            case 10:
                MobclickAgent.onEvent(ProductSearchView.this.getContext(), "n_search_sch_gd_size");
                mGuideFilterItem.shape = "女戒";
                mGuideFilterItem.cateName = "翡翠";
                mGuideFilterItem.style = "戒指";
                mGuideFilterItem.marketPriceDown = 0;
                actionBeforeGuideSearch();
                mSearchCallback.onGuideFilterSearch(mGuideFilterItem, "10");
                break;
            case 11:
                MobclickAgent.onEvent(ProductSearchView.this.getContext(), "n_search_sch_gd_size");
                mGuideFilterItem.cateName = "翡翠";
                mGuideFilterItem.style = "手镯";
                mGuideFilterItem.shape = "";
                mGuideFilterItem.marketPriceDown = 0;
                actionBeforeGuideSearch();
                mSearchCallback.onGuideFilterSearch(mGuideFilterItem, "10");
                break;
            case 12:
                MobclickAgent.onEvent(ProductSearchView.this.getContext(), "n_search_sch_gd_size");
                mGuideFilterItem.cateName = "翡翠";
                mGuideFilterItem.style = "手镯";
                mGuideFilterItem.shape = "贵妃镯";
                mGuideFilterItem.marketPriceDown = 0;
                actionBeforeGuideSearch();
                mSearchCallback.onGuideFilterSearch(mGuideFilterItem, "10");
                break;
            case 13:
                MobclickAgent.onEvent(ProductSearchView.this.getContext(), "n_search_sch_gd_size");
                mGuideFilterItem.cateName = "翡翠";
                mGuideFilterItem.style = "手镯";
                mGuideFilterItem.shape = "福镯";
                mGuideFilterItem.marketPriceDown = 0;
                actionBeforeGuideSearch();
                mSearchCallback.onGuideFilterSearch(mGuideFilterItem, "10");
                break;
            case 14:
                MobclickAgent.onEvent(ProductSearchView.this.getContext(), "n_search_sch_gd_size");
                mGuideFilterItem.cateName = "翡翠";
                mGuideFilterItem.style = "手镯";
                mGuideFilterItem.shape = "寿镯";
                mGuideFilterItem.marketPriceDown = 0;
                actionBeforeGuideSearch();
                mSearchCallback.onGuideFilterSearch(mGuideFilterItem, "10");
                break;
        }
    }

    /**
     * Parses as a long and clamps the result, so "5000000000" becomes 2147483647 instead of
     * overflowing. Text that is null or not digits throws NumberFormatException.
     */
    private static int parsePriceLimit(String price) {
        return (int) Math.min(Long.parseLong(price), Integer.MAX_VALUE);
    }

    /**
     * Matches when the first run of digits has seven or more digits, such as "abc12345678". Such
     * text gets no guide.
     */
    protected static final String numberFilterRegx = "^(\\D*)(\\d{7,})(.*)$";
    /**
     * Matches 0 to 9, 10 to 30 or 45 to 80 followed by one or more unit characters. Group 2 is the
     * number and group 7 is the last unit matched. It is checked before the size patterns, so
     * size-like numbers with a unit count as prices.
     */
    protected static final String priceRegx1 = "^(\\D*)(([1-2][0-9])|30|([5-7][0-9])|(4[5-9])|80|(\\d))(千|万){1,}(.*)$";
    /**
     * Matches 31 to 44, 81 to 99 or 100 to 999999, with an optional unit in group 8. These ranges
     * do not overlap the bare size ranges 0 to 30 and 45 to 80.
     */
    protected static final String priceRegx = "^(\\D*)(([1-9]\\d{2,5})|([8][1-9])|([9][0-9])|([3][1-9])|([4][0-4]))" + "(千|万){0,1}(.*)$";

    /**
     * Matches 0 to 30 followed only by non-digits. For example, "2个" gives group 2 "2".
     */
    protected static final String ringSizeRegx = "^(\\D*)(([1-2][0-9])|30|(\\d))(\\D*)$";
    /**
     * Matches 45 to 80, or a single digit, with an optional decimal part. A bare single digit is
     * already taken by the ring pattern, so a single digit reaches here only with a decimal, e.g.
     * "5.5".
     */
    protected static final String braceletSizeRegx = "^(\\D*)(([5-7][0-9])|(4[5-9])|80|(\\d))(\\.\\d*){0,1}(\\D*)$";
    /**
     * Group 2 is whichever listed name follows the leading non-digit text.
     */
    protected static final String showNameRegx = "^(\\D*)((手镯)|挂件|项链|手链|戒指|耳饰|摆玩件)(.*)$";
    //手镯、翡翠类尺寸搜索
    protected static final String sizeRegx = "^(\\D*)(([1-2][0-9])|30|([5-7][0-9])|(4[5-9])|80|(\\d))(\\D*)$";
    /**
     * The patterns are tried in a fixed order and the first match wins. Reordering them changes
     * results: for example, "55" fails the price patterns and the ring pattern and only then
     * matches as a bracelet size. The method returns null for long digit runs and for text that
     * matches no pattern.
     */
    public FilterItem checkGuideViewDisplay(String searchWords){

        // All patterns are compiled again on every call, that is, once per completed edit.
        Pattern numberFilterPattern = Pattern.compile(numberFilterRegx);
        Pattern pricePattern1 = Pattern.compile(priceRegx1);
        Pattern pricePattern = Pattern.compile(priceRegx);
        Pattern ringSizePattern = Pattern.compile(ringSizeRegx);
        Pattern braceletSizePattern = Pattern.compile(braceletSizeRegx);
        Pattern showNamePattern = Pattern.compile(showNameRegx);

        Matcher numberFilterMatcher = numberFilterPattern.matcher(searchWords);
        Matcher priceMatcher1  = pricePattern1.matcher(searchWords);
        Matcher priceMatcher = pricePattern.matcher(searchWords);
        Matcher ringSizeMatcher = ringSizePattern.matcher(searchWords);
        Matcher braceletSizeMatcher = braceletSizePattern.matcher(searchWords);
        Matcher showNameMatcher = showNamePattern.matcher(searchWords);

        // This default item is replaced by null in the two branches that give no guide.
        FilterItem filterItem= new FilterItem();
        //都是为了防止数字串的情况发生
        if(numberFilterMatcher.find()){
            //数字串直接筛出
            filterItem = null;
        } else if(priceMatcher1.find()){
            // Because the unit group repeats, only its last capture is kept. So "3千万" reads unit 万
            // and gives 3 × 10000 = 30000.
            String price = priceMatcher1.group(2);
            String unit = priceMatcher1.group(7);
            // The long type keeps the multiplied value from overflowing for any number this
            // pattern accepts.
            long priceNum = Long.parseLong(price);

            if (unit != null) {
                if ("千".equals(unit)) {
                    priceNum = priceNum * 1000;
                } else if ("万".equals(unit)) {
                    priceNum = priceNum * 10000;
                }
            }
            // The price is stored as plain digits so that parsePriceLimit can read it back later.
            filterItem.guideType = 1;
            filterItem.price = String.valueOf(priceNum);
        } else if(priceMatcher.find()){
            // The unit is optional here. For example, "500" gives 500 and "40万" gives 400000.
            String price = priceMatcher.group(2);
            String unit = priceMatcher.group(8);
            long priceNum = Long.parseLong(price);

            if (unit != null) {
                if ("千".equals(unit)) {
                    priceNum = priceNum * 1000;
                } else if ("万".equals(unit)) {
                    priceNum = priceNum * 10000;
                }
            }
            filterItem.guideType = 1;
            filterItem.price = String.valueOf(priceNum);
        } else if(ringSizeMatcher.find()){
            // Group 2 holds 0 to 30, which is mapped to a display bucket.
            filterItem.size = matchRingSize(ringSizeMatcher.group(2));
            filterItem.guideType = 2;
        } else if(braceletSizeMatcher.find()){
                // Only the integer part is passed on, so "56.5" is bucketed as 56.
                filterItem.size = matchBraceletSize(braceletSizeMatcher.group(2));
                filterItem.guideType = 3;
        } else if(showNameMatcher.find()){
            filterItem.showName = showNameMatcher.group(2);
            // Type 4 is recognised, but the runnable hides the guide view for it.
            filterItem.guideType = 4;
        } else {
            filterItem = null;
        }
        return filterItem;
    }

    /**
     * Values from 10 to 20 are returned unchanged, and values outside that range map to a bucket
     * label. For example, "5" gives "10以下", "25" gives "20以上" and "15" gives "15".
     */
    protected String matchRingSize(final String size){
        String fixSize = size;
        int realSize = Integer.parseInt(size);
        if(realSize<10){
            fixSize = "10以下";
        } else if(realSize>20){
            fixSize = "20以上";
        }
        return fixSize;
    }

    /**
     * Sorts the size into three-millimetre buckets, such as 55 to "53-55mm". The final branch
     * takes every value above 67, so an integer input never gets the empty default.
     */
    protected String matchBraceletSize(final String size){
        String fixSize = "";
        int realSize = Integer.parseInt(size);
        if(realSize <=52){
            fixSize = "52mm及以下";
        } else if(realSize <=55){
            fixSize = "53-55mm";
        } else if(realSize <=58){
            fixSize = "56-58mm";
        } else if(realSize <=61){
            fixSize = "59-61mm";
        } else if(realSize <=64){
            fixSize = "62-64mm";
        } else if(realSize <=67){
            fixSize = "65-67mm";
        } else if(realSize >=68){
            fixSize = "68mm及以上";
        }
        return fixSize;
    }

    /**
     * Runs on the keyboard search action; the history is saved before the callback is notified.
     */
    public void onSearch(String searchWords) {
        hideHistoryMode();
        mSearchHistoryView.saveHistoryOnSearch(searchWords);
        if (mSearchCallback != null) {
            mSearchCallback.onSearch(searchWords);
        }
    }

    /**
     * Does the same as onSearch but calls onSearchHistory, so the callback can tell the two entry
     * points apart.
     */
    public void onSearchHistory(String searchWords) {
        hideHistoryMode();
        mSearchHistoryView.saveHistoryOnSearch(searchWords);
        if (mSearchCallback != null) {
            mSearchCallback.onSearchHistory(searchWords);
        }
    }

    /**
     * Leaving edit mode here does not hide the history panel; hideHistoryMode does that after
     * calling this.
     */
    public void swithInputMode(boolean isEditMode) {
        if (isEditMode) {
            mReturnView.setVisibility(GONE);
            mCancelView.setVisibility(VISIBLE);
            mSearchHistoryView.setVisibility(VISIBLE);
        } else {
            mReturnView.setVisibility(VISIBLE);
            mCancelView.setVisibility(GONE);
        }
    }

    public void setSearchCallback(SearchCallback callback) {
        mSearchCallback = callback;
    }

    /**
     * Links the two views in both directions, so the history view can call back into this one.
     */
    public void setUpWithSearchHistoryView(ProductSearchHistoryView searchHistoryView) {
        mSearchHistoryView = searchHistoryView;
        mSearchHistoryView.setSearchView(this);
    }

    /**
     * A layout that overrides this must still contain ll_return, et_search, iv_clear_search and
     * tv_cancel, because init looks them up and uses them directly.
     */
    @LayoutRes
    protected int getLayoutId() {
        return R.layout.view_product_search_layout;
    }

    @CallSuper
    protected void init() {
        // Clearing the existing children first keeps a repeated init from stacking a second copy
        // of the layout.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mReturnView = findViewById(R.id.ll_return);
        mReturnView.setOnClickListener(this);
        mSearchText = (EditText) findViewById(R.id.et_search);
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                // Only the search action is consumed; other editor actions keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearch(mSearchText.getText().toString());
                    consumed = true;
                }
                return consumed;
            }
        });

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Debounce step: each edit cancels the pending check, so the check runs only 400
                // ms after the last change.
                mSearchHandler.removeCallbacks(mSearchRunnable);
                if(s!=null){
                    if(TextUtils.isEmpty(s.toString())){
                        //输入Text为空时，直接先隐藏导流搜索，即使异步搜索稍慢于Empty text
                        mSearchHistoryView.hideSearchGuideView();
                    } else {
                        //优先使用client端进行校验
                        mSearchHandler.postDelayed(mSearchRunnable, 400);
                    }
                }
            }
        });
        // Clearing sets empty text, which goes through the watcher above and hides the guide at
        // once.
        findViewById(R.id.iv_clear_search).setOnClickListener(this);
        // A tap on the field reloads the history data through onClick.
        mSearchText.setOnClickListener(this);
        mCancelView = findViewById(R.id.tv_cancel);
        mCancelView.setOnClickListener(this);
    }

    /**
     * Shared by all instances. removeCallbacks is keyed by each instance's own runnable, so one
     * view never cancels another view's check.
     */
    protected static Handler mSearchHandler = new Handler();
    protected Runnable mSearchRunnable = new Runnable() {

        @Override
        public void run() {
            // Reads the text at run time rather than when the check was scheduled. The stored
            // result is what a later guide click uses.
            mGuideFilterItem = checkGuideViewDisplay(mSearchText.getText().toString());

            if(mGuideFilterItem == null){
                mSearchHistoryView.hideSearchGuideView();
            } else {
                // Only types 1 to 3 show a guide; type 4 and unknown types hide it.
                switch (mGuideFilterItem.guideType){
                    case 1:
                        mSearchHistoryView.showPriceGuideView(mGuideFilterItem.price);
                        break;
                    case 2:
                        mSearchHistoryView.showRingGuideView(mGuideFilterItem.size);
                        break;
                    case 3:
                        mSearchHistoryView.showBraceletGuideView(mGuideFilterItem.size);
                        break;
                    case 4:
                        mSearchHistoryView.hideSearchGuideView();
                        break;
                    default:
                        mSearchHistoryView.hideSearchGuideView();
                        break;
                }

            }
        }
    };


    /**
     * Ignores null text and calls made before init. setText fires the text watcher, so the guide
     * check follows.
     */
    public void fillSearchData(String searchWords) {
        if (searchWords != null && mSearchText != null) {
            mSearchText.setText(searchWords);
            // 将光标移到文字末尾
            mSearchText.setSelection(searchWords.length());
        }
    }

    //通过当前焦点所在窗口隐藏软键盘
    protected void hideKeyboard() {
        // The context must be an Activity with a focused view, because both the cast and the
        // getCurrentFocus result are used directly.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) getContext()).getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id.
        switch (v.getId()) {
            case R.id.ll_return:
                ((Activity) getContext()).onBackPressed();
                break;

            case R.id.tv_cancel:
                hideHistoryMode();
                break;

            case R.id.et_search:
                // Refreshes the history list only; edit mode is switched elsewhere.
                mSearchHistoryView.setData();
                break;
            case R.id.iv_clear_search:
                clearSearch();
                break;
        }
    }

    public void clearSearch() {
        // Empty text makes the watcher hide the guide view straight away rather than after the
        // delay.
        fillSearchData("");
    }

    /**
     * Shared by the cancel button, both search entry points and every guide search. It leaves edit
     * mode, hides the keyboard and then hides the panel.
     */
    public void hideHistoryMode() {
        swithInputMode(false);
        hideKeyboard();
        mSearchHistoryView.setVisibility(GONE);
    }


    /**
     * Implemented by the host that runs the actual queries for this view.
     */
    public interface SearchCallback {
        /**
         * Receives the raw text from the keyboard search action, which may be empty.
         */
        void onSearch(String searchKeywords);

        void onSearchHistory(String searchKeywords);

        FilterItem getFilterItem();

        //导流搜索回调
        void onGuideFilterSearch(FilterItem filterItem,String categoryId);
    }
}
