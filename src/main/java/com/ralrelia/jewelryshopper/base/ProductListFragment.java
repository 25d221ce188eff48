/*
 * Shows a paged, pull-to-refresh list of product cards loaded through ProductProvider, with this
 * fragment acting as the provider callback. onCreate reads the promotion item from the arguments
 * to get the category, activity id and title, and initViews builds the list and starts the first
 * load. Each request sends the current page number `start`. Results are posted to the UI thread,
 * wrapped in presenters and handed to MultiCardAdapter, while an empty or failed page steps
 * `start` back. The fragment stays registered on the default EventBus from onCreate to onDestroy
 * so it can redraw cards on commission events.
 */
package com.ralrelia.jewelryshopper.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.adapter.MultiCardAdapter;
import com.ralrelia.jewelryshopper.event.MessageEvent;
import com.ralrelia.jewelryshopper.listener.TimerListener;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.presenter.MultiCardPresenter;
import com.ralrelia.jewelryshopper.presenter.ProductListPresenter;
import com.ralrelia.jewelryshopper.provider.ProductCallBack;
import com.ralrelia.jewelryshopper.provider.ProductProvider;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshBase;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 商品列表页面
 */
public class ProductListFragment extends BaseFragment implements ProductCallBack {
    protected static final int COUNT = 20;
    protected MultiCardAdapter mAdapter;
    protected PullToRefreshListView mPullToRefreshListView;
    /**
     * Page number starting at 1: pull-down resets it to 1, pull-up raises it before the request,
     * and an empty or failed reply lowers it again. For example, at page 3 a pull-up asks for page
     * 4, and if page 4 is empty minusStart puts it back to 3, so the next pull-up asks for page 4
     * again.
     */
    protected int start = 1;
    /**
     * Stays null when the arguments carry no PromotionItem, which leaves goodsType and activeId at
     * 0 and mTitle null.
     */
    protected PromotionItem mItem;
    protected int goodsType;
    protected int activeId;
    protected String mTitle;
    protected ProductProvider mProvider = new ProductProvider();
    protected View mBackToTopView;
    /**
     * Set from the "boolean" argument, default false, and reported through isHeaderVisible().
     */
    protected boolean isHeaderVisible = false;
    // 倒计时结束后重新加载列表
    protected TimerListener mTimerListener = new TimerListener() {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            reloadData();
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the adapter exists, so onEvent must allow mAdapter to be null; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isHeaderVisible = bundle.getBoolean("boolean", false);
            // PromotionWebFragment.enter stores its item under this same key.
            Serializable data = bundle.getSerializable("com.ralrelia.jewelryshop.Data");
            // instanceof is false for null too, so a missing or foreign value keeps the defaults.
            if (data instanceof PromotionItem) {
                mItem = (PromotionItem) data;
                goodsType = mItem.cateId;
                mTitle = mItem.name;
                activeId = mItem.activeId;
            }

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tab_market;
    }

    @Override
    protected void initViews() {
        // The list, button and adapter must be set up before reloadData at the end, because the
        // callbacks touch them.
        mPullToRefreshListView = (PullToRefreshListView) mRootView.findViewById(R.id.lv_product);
        mBackToTopView = mRootView.findViewById(R.id.iv_back_to_top);
        mPullToRefreshListView.getRefreshableView().setDividerHeight(getDividerHeight());
        mAdapter = new MultiCardAdapter(getActivity(), 15);
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setEmptyView(getEmptyView());
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                start = 1;
                reloadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request; minusStart undoes it when that page comes back empty
                // or fails.
                start++;
                getProducts();
            }

            @Override
            public void onDataRecover(PullToRefreshBase<ListView> refreshView) {
                // Clears every card and redraws the list.
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button shows once the sixth row (position 5) or a later one is
                // the last visible row, and hides again when scrolled above it; this is checked on
                // every scroll callback.
                if (view.getLastVisiblePosition() >= 5) {
                    mBackToTopView.setVisibility(View.VISIBLE);
                } else {
                    mBackToTopView.setVisibility(View.GONE);
                }
            }
        });
        mBackToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPullToRefreshListView.getRefreshableView().smoothScrollToPosition(0);
            }
        });

        // The first page loads as soon as the views are ready.
        reloadData();
    }


    /**
     * 商品卡片分割线的高度
     */
    protected int getDividerHeight() {
        return getResources().getDimensionPixelSize(R.dimen.common_horizontal_margin);
    }

    @Override
    protected boolean isHeaderVisible() {
        return this.isHeaderVisible;
    }

    /**
     * Shared by pull-down and the countdown timer, and it always restarts from page 1.
     */
    protected void reloadData() {
        start = 1;
        getProducts();
    }

    /**
     * Subclasses can override this to change the category id sent with each request.
     */
    protected int getGoodsType() {
        return goodsType;
    }

    protected View getEmptyView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.layout_product_list_empty, null, false);
    }

    protected void getProducts() {
        // Passes this fragment as the callback, so the reply arrives through onSearch,
        // onSearchFailure or onError.
        mProvider.getProducts(getGoodsType(), activeId, start, this);
    }

    @Override
    protected String getTitleText() {
        return mTitle;
    }

    @Override
    public void onSearch(List<Product> items) {
        handleSuccessAction(items);
    }

    /**
     * insure call in UI thread.
     */
    protected void update(List<Product> items) {
        // A null or empty list counts as "no more data": nothing is added and the page number is
        // stepped back.
        if (items != null && items.size() > 0) {
            // Builds one presenter per product through getPresenter so subclasses can pick the
            // card type, then adds the whole batch and redraws once.
            List<MultiCardPresenter> presenters = new ArrayList<>(items.size());
            for (Product item : items) {
                presenters.add(getPresenter(item));
            }
            mAdapter.addPresenters(presenters);
            mAdapter.notifyDataSetChanged();
        } else {
            minusStart();
        }
    }

    protected MultiCardPresenter getPresenter(Product item) {
        return new ProductListPresenter(item);
    }

    /**
     * insure call in UI thread.
     */
    protected void handleSuccessAction(final List<Product> items) {
        // When the fragment is detached the result is dropped, and `start` is left unchanged.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loading dialog and refresh indicator are closed before the list is
                    // updated, on the UI thread.
                    dismissPayLoadingProgress();
                    refreshListViewState();
                    update(items);
                }
            });
        }
    }

    protected void minusStart() {
        start--;
    }

    @Override
    public void onSearchFailure(final String response) {
        // Both failure callbacks share handleFailureAction.
        handleFailureAction(response);
    }

    @Override
    public void onError(String msg) {
        handleFailureAction(msg);
    }

    protected void share(final Product item) {
        share(item, false, true);
    }

    @Override
    public void onDestroy() {
        // Mirrors the register in onCreate; drawables under mBaseRootView are released and
        // mRootView is cleared before the base class runs its own teardown.
        EventBus.getDefault().unregister(this);
        ApplicationDelegate.unbindDrawables(mBaseRootView);
        mRootView = null;
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * insure call in UI thread.
     */
    protected void refreshListViewState() {
        mPullToRefreshListView.onRefreshComplete();
    }

    protected void handleFailureAction(final String response) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the returned text as a toast and steps the page back. A failed first
                    // load therefore leaves `start` at 0 until the next pull-down or reload resets
                    // it to 1.
                    dismissPayLoadingProgress();
                    refreshListViewState();
                    showToast(response);
                    minusStart();
                }
            });
        }
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        // Only EVENT_SHOW_COMMISSION causes a redraw, and the null check covers events that arrive
        // between onCreate and initViews.
        if (messageEvent != null && messageEvent.what == MessageEvent.EVENT_SHOW_COMMISSION) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

}
