/*
 * Places items in a horizontal strip of page-wide blocks, each block a grid of mRows by mColumns
 * cells filled row by row. onLayoutChildren sets the cell size, the strip width and a clamped
 * offset, and fill then places only the cells that overlap the visible window.
 * scrollHorizontallyBy moves mOffsetX within the strip and refills. The offset, range and extent
 * are reported in pixels, so PagingScrollHelper can divide them by the page width.
 * onLayoutChildren must run before any scroll, because the cell sizes that fill uses are set only
 * there.
 */
package com.ralrelia.jewelryshopper.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays items out in pages of rows x columns, filled row by row, with the pages side by side and
 * scrolled horizontally. A page is as wide as the RecyclerView. With a wrap_content height the
 * view is as tall as the rows in use, each as tall as the first item.
 */
public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager
        implements PageDecorationLastJudge {

    /**
     * Fixed at construction; mPageSize is the number of cells on one page.
     */
    private final int mRows;
    private final int mColumns;
    private final int mPageSize;

    /**
     * Scroll position in pixels from the left edge of the first page, kept between 0 and
     * mTotalWidth minus one page width.
     */
    private int mOffsetX;
    /**
     * Number of pages times the page width; 0 when there are no items.
     */
    private int mTotalWidth;
    private int mItemWidth;
    private int mItemHeight;

    public HorizontalPageLayoutManager(int rows, int columns) {
        mRows = rows;
        mColumns = columns;
        mPageSize = rows * columns;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    private int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Rows actually holding items: fewer than mRows when the items do not fill one page's rows.
     */
    private int getRowsInUse(int itemCount) {
        // Ceiling division: with 4 columns and 5 items, (5 + 3) / 4 = 2 rows. The result is capped
        // at mRows and raised to at least 1, so 0 items still count as one row.
        int rows = (itemCount + mColumns - 1) / mColumns;
        return Math.max(1, Math.min(mRows, rows));
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec) {
        // An exact height, or no items to measure, falls back to the default measuring; only a
        // wrap or at-most height is worked out here.
        if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY
                || state.getItemCount() == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        int width = chooseSize(widthSpec, getPaddingLeft() + getPaddingRight(), getMinimumWidth());
        int itemWidth = (width - getPaddingLeft() - getPaddingRight()) / mColumns;
        // Item 0 is measured at the cell width with a free height. For example, a 100px item with
        // 2 rows in use and 8px top and bottom padding gives a height of 216.
        View first = recycler.getViewForPosition(0);
        first.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = first.getMeasuredHeight() * getRowsInUse(state.getItemCount())
                + getPaddingTop() + getPaddingBottom();
        // The view was fetched only to measure it and was never added, so it goes back to the
        // pool.
        recycler.recycleView(first);
        setMeasuredDimension(width, chooseSize(heightSpec, height, getMinimumHeight()));
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemCount = state.getItemCount();
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler);
            mOffsetX = 0;
            mTotalWidth = 0;
            return;
        }
        if (state.isPreLayout()) {
            return;
        }
        int pageWidth = getPageWidth();
        mItemWidth = pageWidth / mColumns;
        // The rows in use share the inner height, so with a wrapped height each cell gets the
        // first item's measured height.
        mItemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / getRowsInUse(itemCount);
        // Ceiling division: a page size of 8 and 9 items gives 2 pages.
        int pages = (itemCount + mPageSize - 1) / mPageSize;
        mTotalWidth = pages * pageWidth;
        // Keeps the offset valid after the data shrinks. With an offset of 2 pages and only 2
        // pages left, it drops to 1 page width.
        mOffsetX = Math.max(0, Math.min(mOffsetX, mTotalWidth - pageWidth));
        fill(recycler, state);
    }

    /**
     * Shows the items whose cells overlap the visible page area and recycles the rest.
     */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every view is scrapped first. Only the visible ones are re-added, and those left in
        // scrap are recycled below.
        detachAndScrapAttachedViews(recycler);
        int pageWidth = getPageWidth();
        for (int i = 0; i < state.getItemCount(); i++) {
            int page = i / mPageSize;
            int index = i % mPageSize;
            // Cell position on the whole strip. With a page width of 1000, 4 columns and 8 per
            // page, item 10 is on page 1, slot 2, column 2, so left = 1000 + 2 * 250 = 1500.
            int left = page * pageWidth + (index % mColumns) * mItemWidth;
            // Skips cells wholly left or right of [mOffsetX, mOffsetX + pageWidth). At an offset
            // of 500, the cell at 1500 starts at the right bound and is skipped.
            if (left + mItemWidth <= mOffsetX || left >= mOffsetX + pageWidth) {
                continue;
            }
            int top = getPaddingTop() + (index / mColumns) * mItemHeight;
            View view = recycler.getViewForPosition(i);
            addView(view);
            view.measure(View.MeasureSpec.makeMeasureSpec(mItemWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(mItemHeight, View.MeasureSpec.EXACTLY));
            // Converts a strip coordinate into a coordinate inside the view.
            int x = getPaddingLeft() + left - mOffsetX;
            layoutDecorated(view, x, top, x + mItemWidth, top + mItemHeight);
        }
        // Recycling a scrapped view takes it out of the scrap list, so the loop walks a copy.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Returns only the distance actually moved, which tells the RecyclerView it has reached an
        // edge. For example, an offset of 900, a maximum of 1000 and dx 300 moves 100.
        int maxOffset = Math.max(0, mTotalWidth - getPageWidth());
        int newOffset = Math.max(0, Math.min(mOffsetX + dx, maxOffset));
        int consumed = newOffset - mOffsetX;
        mOffsetX = newOffset;
        if (consumed != 0) {
            fill(recycler, state);
        }
        return consumed;
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return mOffsetX;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return mTotalWidth;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getPageWidth();
    }

    @Override
    public boolean isPageLast(int position) {
        // True for the last slot of each page: with 8 per page, positions 7 and 15.
        return (position + 1) % mPageSize == 0;
    }

    @Override
    public boolean isLastColumn(int position) {
        // With 4 columns and 8 per page, position 11 is slot 3 of its page, which is column 3, the
        // last column.
        return (position % mPageSize) % mColumns == mColumns - 1;
    }

    @Override
    public boolean isLastRow(int position) {
        // Judged by the slot's row, not by how many items exist. With 4 columns and 2 rows,
        // position 5 is in row 1, the last row.
        return (position % mPageSize) / mColumns == mRows - 1;
    }
}
