/*
 * Arranges tag views from a ListAdapter in wrapped rows and tracks which of them are selected.
 * Every adapter change rebuilds all child views through reloadTags, which also resets the
 * selection from the adapter, so any selection made by clicking is dropped. Clicks go through
 * onTagClick, which updates mSelectedPositions together with the children's selected state and
 * then hands the listener a copy. onMeasure and onLayout apply the same wrapping rule. The checked
 * mode should be set before the adapter, because reloadTags reads it for the initial selection.
 */
package com.ralrelia.jewelryshopper.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.ralrelia.jewelryshopper.listener.OnInitSelectedPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the adapter's views out left to right, wrapping to a new line when a row is full. In
 * checked mode 1 exactly one tag is selected at a time and in mode 2 any number; mode 0 (the
 * default) selects nothing. A selected tag's view is setSelected(true). An adapter that implements
 * OnInitSelectedPosition decides which tags start selected.
 */
public class FlowTagLayout extends ViewGroup {

    private static final int MODE_NONE = 0;
    private static final int MODE_SINGLE = 1;
    private static final int MODE_MULTI = 2;

    private ListAdapter mAdapter;
    private int mTagCheckedMode = MODE_NONE;
    private OnTagSelectListener mOnTagSelectListener;
    /**
     * Selected adapter positions in the order chosen; a child's index equals its adapter position
     * because reloadTags adds one child per item, in order.
     */
    private final List<Integer> mSelectedPositions = new ArrayList<>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadTags();
        }

        @Override
        public void onInvalidated() {
            reloadTags();
        }
    };

    public FlowTagLayout(Context context) {
        super(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is released so its changes no longer rebuild this layout.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Runs for a null adapter too, which clears all tags and the selection.
        reloadTags();
    }

    public void setTagCheckedMode(int tagCheckedMode) {
        this.mTagCheckedMode = tagCheckedMode;
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        this.mOnTagSelectListener = listener;
    }

    private void reloadTags() {
        removeAllViews();
        mSelectedPositions.clear();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            View tag = mAdapter.getView(i, null, this);
            boolean isSelected = mAdapter instanceof OnInitSelectedPosition
                    && ((OnInitSelectedPosition) mAdapter).isSelectedPosition(i);
            // In single mode only the first flagged position is kept, e.g. flags on 1 and 3 select
            // only 1; every other mode, 0 included, keeps each flag.
            if (isSelected && (mTagCheckedMode != MODE_SINGLE || mSelectedPositions.isEmpty())) {
                mSelectedPositions.add(i);
                tag.setSelected(true);
            } else {
                tag.setSelected(false);
            }
            // Each listener captures its own position from the last reload.
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClick(position);
                }
            });
            addView(tag);
        }
    }

    private void onTagClick(int position) {
        if (mTagCheckedMode == MODE_SINGLE) {
            // The single choice can be moved but not cleared, so a listener always gets one tag.
            if (mSelectedPositions.contains(position)) {
                return;
            }
            for (Integer selected : mSelectedPositions) {
                getChildAt(selected).setSelected(false);
            }
            mSelectedPositions.clear();
            mSelectedPositions.add(position);
            getChildAt(position).setSelected(true);
        } else if (mTagCheckedMode == MODE_MULTI) {
            if (mSelectedPositions.contains(position)) {
                // Integer.valueOf makes this remove by value, because remove(int) would remove the
                // entry at that index instead.
                mSelectedPositions.remove(Integer.valueOf(position));
                getChildAt(position).setSelected(false);
            } else {
                mSelectedPositions.add(position);
                getChildAt(position).setSelected(true);
            }
        } else {
            // Mode 0 and any unknown mode ignore clicks and never call the listener.
            return;
        }
        if (mOnTagSelectListener != null) {
            // A copy, so the listener can keep or change the list without touching the layout's
            // state.
            mOnTagSelectListener.onItemSelect(this, new ArrayList<>(mSelectedPositions));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Without a width limit the wrap test never passes, so all tags share one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the whole spec with nothing used, so a tag may be as
            // wide as the layout.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The lineWidth > 0 check puts a tag wider than the row on a line of its own without
            // an empty line before it; e.g. with 300 pixels free, widths 120, 120 and 100 give
            // lines of 240 and 100, so usedWidth is 240.
            if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last line is counted here, because the loop only closes a line when the next tag
        // starts another.
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;

        // EXACTLY keeps the given width; otherwise the widest line plus padding is used, capped by
        // the limit under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY
                ? widthSize : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = totalHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Measured from this view's left edge with the same padding as onMeasure, so lines break
        // where onMeasure broke them when the laid-out width equals the measured one.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // Margins are counted in childWidth, so the view starts after its left margin and the
            // next tag follows its right margin.
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    /**
     * These keep every child on MarginLayoutParams, which onMeasure and onLayout cast to; when
     * checkLayoutParams fails, addView converts the params through generateLayoutParams(p).
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public interface OnTagSelectListener {
        /**
         * selectedList holds the positions of all selected tags after the click.
         */
        void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
    }
}
