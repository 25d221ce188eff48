/*
 * Wraps a ListView in the pull-to-refresh base and tells the base when the list sits at its top or
 * bottom edge, through isReadyForPullStart and isReadyForPullEnd. The constructor installs the
 * inner list's scroll listener. That listener tracks whether the last row is on screen, calls
 * onReachedEnd when scrolling settles there, and forwards every callback to the caller's listener.
 * An empty view is added to the wrapper FrameLayout over the list and also handed to the ListView
 * itself. InternalListView sends the list's own setEmptyView back through this class.
 */
package com.ralrelia.jewelryshopper.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that refreshes on a pull from the top and loads more once it is scrolled to its last
 * row. Both ends are enabled unless setMode says otherwise.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /**
     * The inner list's listener is this class's own, so a caller's listener is kept here and
     * called from it rather than replacing it.
     */
    private AbsListView.OnScrollListener mOnScrollListener;
    /**
     * Written on every onScroll and read when the scroll state turns idle.
     */
    private boolean mLastItemVisible;
    /**
     * Remembered so that the next setEmptyView call can take it out of the wrapper.
     */
    private View mEmptyView;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMode(Mode.BOTH);
        // Setting another listener directly on getRefreshableView() would replace this one and
        // stop both end detection and forwarding.
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked only once scrolling settles, so onReachedEnd is not called on every
                // scroll frame while the last row is passing by.
                if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
                    onReachedEnd();
                }
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With 20 items, first visible 15 and 5 visible, 15 + 5 >= 20 is true; the count
                // check keeps an empty list (0 + 0 >= 0) from counting as at the end.
                mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // A plain ListView would keep its own setEmptyView, so the empty view would not be placed
        // in the wrapper.
        ListView listView = new InternalListView(context, attrs);
        // The layout's id stays on this wrapper, so findViewById returns the wrapper.
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * Sets the list's divider, keeping the divider height already set on the list.
     */
    @Override
    public void setDividerDrawable(Drawable divider) {
        ListView listView = getRefreshableView();
        // LinearLayout's constructor calls this before the list exists; the list reads its own
        // android:divider from the same attributes.
        if (listView == null) {
            return;
        }
        // ListView.setDivider resets the height to the drawable's intrinsic height, so the old
        // height is read first and put back.
        int height = listView.getDividerHeight();
        listView.setDivider(divider);
        listView.setDividerHeight(height);
    }

    /**
     * Shows emptyView over the list while the adapter is empty. null removes the current one.
     */
    public void setEmptyView(View emptyView) {
        FrameLayout wrapper = getRefreshableViewWrapper();
        // Removed only if it is still inside the wrapper.
        if (mEmptyView != null && mEmptyView.getParent() == wrapper) {
            wrapper.removeView(mEmptyView);
        }
        if (emptyView != null) {
            // A view can have only one parent, and addView throws if it already has one.
            ViewParent parent = emptyView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(emptyView);
            }
            wrapper.addView(emptyView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // ListView's own setEmptyView is reached through setEmptyViewInternal, which switches
        // between list and empty view as the adapter fills or empties; calling setEmptyView there
        // would come straight back here.
        mEmptyView = emptyView;
        ((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(emptyView);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        // With nothing to show, a pull from the top is always allowed.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // With paddingTop 8, a first row whose top is 8 is ready; scrolled 3 pixels, its top is 5
        // and it is not.
        if (listView.getFirstVisiblePosition() <= 0) {
            View first = listView.getChildAt(0);
            return first == null || first.getTop() >= listView.getPaddingTop();
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        // An empty list never starts a pull from the bottom.
        if (adapter == null || adapter.isEmpty()) {
            return false;
        }
        // With height 1000 and no bottom padding, a last row ending at 1000 is ready, while one
        // ending at 1020 is still partly hidden.
        if (listView.getLastVisiblePosition() >= adapter.getCount() - 1) {
            View last = listView.getChildAt(listView.getChildCount() - 1);
            return last == null || last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
        }
        return false;
    }

    /**
     * Code that holds the inner list and calls its setEmptyView still gets the wrapper placement.
     */
    private class InternalListView extends ListView implements EmptyViewMethodAccessor {

        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View newEmptyView) {
            super.setEmptyView(newEmptyView);
        }
    }
}
