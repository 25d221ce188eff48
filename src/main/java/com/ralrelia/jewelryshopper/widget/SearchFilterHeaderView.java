/*
 * Keeps one tab per filter key that has options, and keeps the tabs in step with the FilterItem
 * the search callback currently returns; selections are never stored here but read from that item
 * on each update. setSearchCallback and setFilterContentView should run before show: without a
 * callback no tab shows a selection and picking runs no search, and without a content view a tab
 * tap only collapses. A tab tap opens the content view through onTabClick, and an option tap goes
 * to search, which collapses and hands the changed item to onGuideFilterSearch.
 */
package com.ralrelia.jewelryshopper.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.model.FilterItem;
import com.ralrelia.jewelryshopper.model.SearchCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick filter bar over the search results. show() gives one tab per non-empty option list of the
 * result's SearchCondition (形状, 尺寸, 颜色, 镶嵌, 种水); a tab opens its options in the
 * SearchFilterContentView. Picking an option runs the search again through the callback with that
 * option set on the current FilterItem (picking the chosen one clears it). A tab shows its chosen
 * value in red.
 */
public class SearchFilterHeaderView extends LinearLayout {

    /**
     * Search point sent for a search started from this bar, as for the filter drawer.
     */
    private static final String SEARCH_POINT = "9";
    /**
     * KEYS and LABELS match by index. getOptions, getSelectedValues and setValue map each key to a
     * SearchCondition or FilterItem field, and treat any key other than the first four as "seed".
     */
    private static final String[] KEYS = {"shape", "size", "color", "inset", "seed"};
    private static final String[] LABELS = {"形状", "尺寸", "颜色", "镶嵌", "种水"};
    private static final int COLOR_SELECTED = Color.parseColor("#E64340");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    private ProductSearchView.SearchCallback mSearchCallback;
    private SearchFilterContentView mContentView;
    private SearchCondition mCondition;
    /**
     * mTabs and mTabKeyIndexes are parallel: tab i is for KEYS[mTabKeyIndexes.get(i)]. Keys
     * without options get no tab, so if sizes is empty the tabs hold indexes 0, 2, 3, 4.
     */
    private final List<TextView> mTabs = new ArrayList<>();
    private final List<Integer> mTabKeyIndexes = new ArrayList<>();
    /**
     * Key whose options are open, or null when none are; it makes that tab red even with nothing
     * chosen.
     */
    private String mExpandedKey;

    public SearchFilterHeaderView(Context context) {
        super(context);
        init();
    }

    public SearchFilterHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchFilterHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        setVisibility(GONE);
    }

    public void setSearchCallback(ProductSearchView.SearchCallback callback) {
        this.mSearchCallback = callback;
    }

    public void setFilterContentView(SearchFilterContentView contentView) {
        mContentView = contentView;
        // A tap on the dimmed area outside the panel closes the option list.
        mContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collopse();
            }
        });
    }

    /**
     * Rebuilds the tabs for condition and shows the bar; the bar stays hidden when the condition
     * has no options.
     */
    public void show(SearchCondition condition) {
        // Closing first drops an option list that belongs to the previous condition.
        collopse();
        mCondition = condition;
        removeAllViews();
        mTabs.clear();
        mTabKeyIndexes.clear();
        for (int i = 0; i < KEYS.length; i++) {
            String[] options = getOptions(KEYS[i]);
            // A null or empty option array gets no tab.
            if (options == null || options.length == 0) {
                continue;
            }
            final String key = KEYS[i];
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setEllipsize(TextUtils.TruncateAt.END);
            tab.setTextSize(14);
            // 12 dp in px: at density 3 that is 36 px top and bottom and 36 / 3 = 12 px at the
            // sides.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding / 3, padding, padding / 3, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(key);
                }
            });
            // Zero width with weight 1 shares the bar evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mTabs.add(tab);
            mTabKeyIndexes.add(i);
        }
        updateTabs();
        setVisibility(mTabs.isEmpty() ? GONE : VISIBLE);
    }

    public void hide() {
        collopse();
        setVisibility(GONE);
    }

    /**
     * Closes the open option list, if any.
     */
    public void collopse() {
        mExpandedKey = null;
        if (mContentView != null) {
            mContentView.dismiss();
        }
        updateTabs();
    }

    private void onTabClick(final String key) {
        // Tapping the open tab again closes it; with no content view a tap only collapses.
        if (key.equals(mExpandedKey) || mContentView == null) {
            collopse();
            return;
        }
        // Set before showing, so updateTabs paints this tab red.
        mExpandedKey = key;
        updateTabs();
        // Options and selections are read afresh, so the list matches the current condition and
        // FilterItem.
        mContentView.showOptions(getOptions(key), getSelectedValues(key),
                new SearchFilterContentView.OnOptionClickListener() {
                    @Override
                    public void onOptionClick(String option) {
                        search(key, option);
                    }
                });
    }

    private void search(String key, String option) {
        // Collapsing comes first, so the list closes even when no search can run.
        collopse();
        if (mSearchCallback == null || mCondition == null) {
            return;
        }
        FilterItem filterItem = mSearchCallback.getFilterItem();
        if (filterItem == null) {
            // With no current item, a fresh FilterItem carries the single choice.
            filterItem = new FilterItem();
        }
        // The options belong to this condition's category and style, so those go along.
        filterItem.cateName = mCondition.cateName;
        filterItem.style = mCondition.style;
        // A toggle that replaces: with shape "a,b", picking "b" sets shape to "" and picking "c"
        // sets it to "c", dropping "a" and "b".
        setValue(filterItem, key, getSelectedValues(key).contains(option) ? "" : option);
        mSearchCallback.onGuideFilterSearch(filterItem, SEARCH_POINT);
    }

    private void updateTabs() {
        for (int i = 0; i < mTabs.size(); i++) {
            TextView tab = mTabs.get(i);
            int keyIndex = mTabKeyIndexes.get(i);
            String key = KEYS[keyIndex];
            List<String> values = getSelectedValues(key);
            // Chosen values replace the label, joined as "a,b".
            tab.setText(values.isEmpty() ? LABELS[keyIndex] : TextUtils.join(",", values));
            tab.setTextColor(!values.isEmpty() || key.equals(mExpandedKey) ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private String[] getOptions(String key) {
        if (mCondition == null) {
            return null;
        }
        switch (key) {
            case "shape":
                return mCondition.shapes;
            case "size":
                return mCondition.sizes;
            case "color":
                return mCondition.colors;
            case "inset":
                return mCondition.inset;
            default:
                // Covers "seed", the last of KEYS.
                return mCondition.seeds;
        }
    }

    /**
     * The values chosen for key in the current FilterItem, which keeps them comma-joined.
     */
    private List<String> getSelectedValues(String key) {
        List<String> values = new ArrayList<>();
        // Without a callback or an item the list is empty, so every tab shows its label.
        FilterItem filterItem = mSearchCallback == null ? null : mSearchCallback.getFilterItem();
        if (filterItem == null) {
            return values;
        }
        String value;
        switch (key) {
            case "shape":
                value = filterItem.shape;
                break;
            case "size":
                value = filterItem.size;
                break;
            case "color":
                value = filterItem.color;
                break;
            case "inset":
                value = filterItem.inset;
                break;
            default:
                value = filterItem.seed;
                break;
        }
        if (!TextUtils.isEmpty(value)) {
            // Empty parts are dropped: "a,,b" gives [a, b] and "," gives an empty list.
            for (String part : value.split(",")) {
                if (!TextUtils.isEmpty(part)) {
                    values.add(part);
                }
            }
        }
        return values;
    }

    private void setValue(FilterItem filterItem, String key, String value) {
        switch (key) {
            case "shape":
                filterItem.shape = value;
                break;
            case "size":
                filterItem.size = value;
                break;
            case "color":
                filterItem.color = value;
                break;
            case "inset":
                filterItem.inset = value;
                break;
            default:
                filterItem.seed = value;
                break;
        }
    }
}
