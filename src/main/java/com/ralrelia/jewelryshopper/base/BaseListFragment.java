/*
 * Paged list screen built on BaseFragment: a pull-to-refresh list backed by BaseListAdapter, where
 * each fetched item becomes a CardPresenter. The page number start begins at 1. Pull-down resets
 * it and clears the rows, and pull-up increments it. An empty result or a failure decrements it
 * again, so the next pull-up retries the same page. Subclasses fetch page start in getItems and
 * report back through handleSuccessAction or handleFailureAction, which post their work to the UI
 * thread.
 */
package com.ralrelia.jewelryshopper.base;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ListView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.adapter.BaseListAdapter;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshBase;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment extends BaseFragment {

    protected PullToRefreshListView mPullToRefreshListView;
    protected BaseListAdapter mAdapter;
    /**
     * 1-based page index sent with each request; rolled back by minusStart when a page brings no
     * rows.
     */
    protected int start = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_list;
    }

    /**
     * Wraps one fetched item in the presenter the adapter displays.
     */
    protected abstract CardPresenter getPresenter(Object object);

    /**
     * Color resource id for the list divider; -1 keeps the list's default divider.
     */
    protected int getDividerColor() {
        return -1;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mPullToRefreshListView = (PullToRefreshListView) mRootView.findViewById(R.id.lv_item);
        mPullToRefreshListView.getRefreshableView().setDividerHeight(getDividerHeight());
        if(getDividerColor() != -1){
            mPullToRefreshListView.setDividerDrawable(new ColorDrawable(ResourcesCompat.getColor(getResources(),getDividerColor(),null)));
        }
        mPullToRefreshListView.setEmptyView(getEmptyView());
        mAdapter = new BaseListAdapter(getActivity());

        mPullToRefreshListView.setAdapter(mAdapter);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                start = 1;
                reloadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreData();
            }

            // Empties the adapter and redraws the list.
            @Override
            public void onDataRecover(PullToRefreshBase<ListView> refreshView) {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
        showPayLoadingProgressWithCancelable(false);
        reloadData();
    }

    protected void reloadData() {
        start = 1;
        // Page 1 replaces the rows shown; callers may be on a network thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.clear();
                }
            });
        }
        // The clear is queued on the UI thread, while getItems runs right away on the caller's
        // thread.
        getItems();
    }

    /**
     * The page is advanced before fetching; update or handleFailureAction step it back if the page
     * brings nothing.
     */
    protected void loadMoreData() {
        start++;
        getItems();

    }

    /**
     * The base version only keeps start at 1 or more, since repeated rollbacks can push it lower;
     * subclasses override this to fetch page start.
     */
    protected void getItems() {
        if (start < 1) {
            start = 1;
        }
    }

    protected int getDividerHeight() {
        return getResources().getDimensionPixelSize(R.dimen.common_horizontal_margin);
    }

    protected View getEmptyView() {
        return null;
    }

    /**
     * A null or empty page means no further data and rolls the page back. For example, at page 3 a
     * pull-up makes it 4, an empty result sets it back to 3, and the next pull-up asks for 4
     * again.
     */
    protected void update(Object[] items) {
        if (items != null && items.length > 0) {
            List<CardPresenter> presenters = new ArrayList<CardPresenter>();
            for (Object item : items) {
                presenters.add(getPresenter(item));
            }
            mAdapter.addPresenters(presenters);
        } else {
            minusStart();
        }
    }

    protected void minusStart() {
        start--;
    }

    /**
     * Order on the UI thread: close the spinner, end the refresh animation, then append the rows;
     * does nothing when detached.
     */
    protected void handleSuccessAction(final Object[] items) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissPayLoadingProgress();
                    refreshListViewState();
                    update(items);
                }
            });
        }
    }

    protected void refreshListViewState() {
        mPullToRefreshListView.onRefreshComplete();
    }

    /**
     * Same cleanup as on success, then a toast and a page rollback, so the failed page is
     * requested again next time.
     */
    protected void handleFailureAction(final String errorMessage) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissPayLoadingProgress();
                    refreshListViewState();
                    showToast(errorMessage);
                    minusStart();
                }
            });
        }

    }
}
