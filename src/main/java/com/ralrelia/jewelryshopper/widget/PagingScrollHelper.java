package com.ralrelia.jewelryshopper.widget;

import android.support.v7.widget.RecyclerView;

import com.ralrelia.jewelryshopper.listener.onPageChangeListener;

/**
 * Makes a RecyclerView whose layout manager pages by the view's own size (such as
 * HorizontalPageLayoutManager) stop on whole pages: a fling moves one page in its direction, and a
 * slow drag settles on the next page once it passes half a page, else back. The listener hears
 * the page index each time the list comes to rest on a different page.
 */
public class PagingScrollHelper {

    private RecyclerView mRecyclerView;
    private onPageChangeListener mOnPageChangeListener;
    private boolean mIsHorizontal = true;
    private int mStartOffset;
    private int mCurrentPage;

    private final RecyclerView.OnFlingListener mOnFlingListener = new RecyclerView.OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            int velocity = mIsHorizontal ? velocityX : velocityY;
            int page = getStartPage();
            if (velocity > 0) {
                page++;
            } else if (velocity < 0) {
                page--;
            }
            // When there is nowhere to go the fling is left to the RecyclerView, which then
            // settles to idle by itself.
            return scrollToPage(page);
        }
    };

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                mStartOffset = getOffset();
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int pageSize = getPageSize();
                if (pageSize <= 0) {
                    return;
                }
                int offset = getOffset();
                if (offset % pageSize != 0) {
                    // A drag let go without a fling: settle on the page covering most of the view.
                    scrollToPage((offset + pageSize / 2) / pageSize);
                } else {
                    int page = offset / pageSize;
                    if (page != mCurrentPage) {
                        mCurrentPage = page;
                        if (mOnPageChangeListener != null) {
                            mOnPageChangeListener.onPageChange(page);
                        }
                    }
                }
            }
        }
    };

    public void setOnPageChangeListener(onPageChangeListener listener) {
        this.mOnPageChangeListener = listener;
    }

    public void setUpRecycleView(RecyclerView recyclerView) {
        if (mRecyclerView != null) {
            mRecyclerView.setOnFlingListener(null);
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
        }
        mRecyclerView = recyclerView;
        mRecyclerView.setOnFlingListener(mOnFlingListener);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        updateLayoutManger();
    }

    /**
     * Reads the paging direction from the RecyclerView's current layout manager; call it after
     * changing the layout manager.
     */
    public void updateLayoutManger() {
        if (mRecyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        mIsHorizontal = layoutManager == null || !layoutManager.canScrollVertically();
        mStartOffset = 0;
        mCurrentPage = 0;
    }

    private int getOffset() {
        return mIsHorizontal ? mRecyclerView.computeHorizontalScrollOffset()
                : mRecyclerView.computeVerticalScrollOffset();
    }

    private int getPageSize() {
        return mIsHorizontal
                ? mRecyclerView.getWidth() - mRecyclerView.getPaddingLeft() - mRecyclerView.getPaddingRight()
                : mRecyclerView.getHeight() - mRecyclerView.getPaddingTop() - mRecyclerView.getPaddingBottom();
    }

    private int getPageCount() {
        int pageSize = getPageSize();
        if (pageSize <= 0) {
            return 0;
        }
        int range = mIsHorizontal ? mRecyclerView.computeHorizontalScrollRange()
                : mRecyclerView.computeVerticalScrollRange();
        return (range + pageSize - 1) / pageSize;
    }

    private int getStartPage() {
        int pageSize = getPageSize();
        return pageSize <= 0 ? 0 : (mStartOffset + pageSize / 2) / pageSize;
    }

    /**
     * Returns false when the list is already there.
     */
    private boolean scrollToPage(int page) {
        int pageSize = getPageSize();
        if (pageSize <= 0) {
            return false;
        }
        page = Math.max(0, Math.min(page, getPageCount() - 1));
        int distance = page * pageSize - getOffset();
        if (distance == 0) {
            return false;
        }
        if (mIsHorizontal) {
            mRecyclerView.smoothScrollBy(distance, 0);
        } else {
            mRecyclerView.smoothScrollBy(0, distance);
        }
        return true;
    }
}
