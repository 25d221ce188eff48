/*
 * Base fragment for a paged pull-to-refresh list. initView wires up the divider, the empty view
 * and the adapter, and sends pull-down to reloadData and pull-up to loadMoreData. Both of those
 * adjust the page counter start and then call loadData, which subclasses override to make their
 * request. Results come back through BaseListObserver, which ends the refresh animation, dismisses
 * the loading dialog and passes the list to the adapter; on failure it rolls the page counter
 * back. getAdapter must be supplied by subclasses and is read once, during initView.
 */
package com.ralrelia.jewelryshopper.base.material;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshBase;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;
import com.ralrelia.jewelryshopper.widget.PayLoadingProgress;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public abstract class BaseNewListFragment extends BaseNewFragment {

    @BindView(R.id.lv_item)
    PullToRefreshListView mPullToRefreshListView;

    /**
     * Page counter, starting at 1: it is reset to 1 on reload, incremented by loadMoreData and
     * stepped back by BaseListObserver.onError.
     */
    protected int start = 1;

    protected BaseListAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_withhead;
    }

    protected int getDividerColor() {
        // -1 means no custom divider colour. Subclasses return a colour resource id to have
        // initView apply it.
        return -1;
    }

    protected int getDividerHeight() {
        return getResources().getDimensionPixelSize(R.dimen.d_10);
    }

    @Override
    protected void initView() {
        super.initView();
        mPullToRefreshListView.getRefreshableView().setDividerHeight(getDividerHeight());
        if (getDividerColor() != -1) {
            mPullToRefreshListView.setDividerDrawable(new ColorDrawable(ResourcesCompat.getColor(getResources(), getDividerColor(),
                    null)));
        }
        mPullToRefreshListView.setEmptyView(getEmptyView());
        // getAdapter is called only here, so the adapter instance stays fixed for the life of the
        // view; clearData and the observer both use this field.
        mAdapter = getAdapter();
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

            @Override
            public void onDataRecover(PullToRefreshBase<ListView> refreshView) {
                clearData();
            }
        });
    }

    protected void clearData() {
        if (mAdapter != null) {
            mAdapter.clearData();
        }
    }

    protected void loadMoreData() {
        // The counter moves before the request is made, so onError can step it back and the next
        // pull-up asks for the same page again. Example: start is 2, pull-up makes it 3, an error
        // returns it to 2.
        start++;
        loadData();
    }

    protected void loadData() {

    }

    protected void reloadData() {
        start = 1;
        loadData();
    }

    protected View getEmptyView() {
        return null;
    }


    protected abstract BaseListAdapter getAdapter();

    public class BaseListObserver<T> implements Observer<List<T>> {

        @Override
        public void onSubscribe(Disposable d) {
            // Hands the subscription to addDisposable from the base fragment.
            addDisposable(d);
        }

        @Override
        public void onNext(List<T> value) {
            PayLoadingProgress.dismiss();
            // The field is nulled by BaseNewListFragment_ViewBinding.unbind, so a result that
            // arrives after the views are gone is dropped.
            if (mPullToRefreshListView != null) {
                mPullToRefreshListView.onRefreshComplete();
                if (value != null) {
                    mAdapter.update(value);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // Page 1 is never decremented, so a failed reload leaves start at 1.
            if (start > 1) {
                start--;
            }
            PayLoadingProgress.dismiss();
            showToast(e.getMessage());
            if (mPullToRefreshListView != null) {
                mPullToRefreshListView.onRefreshComplete();
                // On error the adapter receives null; how it treats that is up to the
                // BaseListAdapter subclass.
                mAdapter.update(null);
            }
        }

        @Override
        public void onComplete() {
        }
    }
}
