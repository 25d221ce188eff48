/*
 * Shows the products returned by the share-info request as a pull-to-refresh list, one page per
 * request. The base list fragment supplies the paging counter start and BaseListObserver. This
 * subclass only builds the adapter, turns off the header and fires the request: initView loads the
 * first page, and reloadData clears the list before the base class reloads.
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseListAdapter;
import com.ralrelia.jewelryshopper.base.material.BaseNewListFragment;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.module.personal.presenter.ShareRecordAdapter;
import com.ralrelia.jewelryshopper.pickerview.model.Result;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;
import com.ralrelia.jewelryshopper.rx.RxApiClient;
import com.ralrelia.jewelryshopper.rx.RxResultRemoveFunction;
import com.ralrelia.jewelryshopper.rx.SchedulersTransFormer;

import butterknife.BindView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享记录: the products the clerk has shared, a page at a time.
 */
public class ShareListRecordsFragment extends BaseNewListFragment {

    @BindView(R.id.lv_item)
    PullToRefreshListView mPullToRefreshListView;

    public static ShareListRecordsFragment newInstance() {
        return new ShareListRecordsFragment();
    }

    @Override
    protected boolean isHeaderVisible() {
        return false;
    }

    @Override
    protected BaseListAdapter getAdapter() {
        return new ShareRecordAdapter(getActivity());
    }

    @Override
    protected void initView() {
        super.initView();
        // The first page is requested as soon as the base view setup is done, so the list fills
        // without a user pull.
        loadData();
    }

    @Override
    protected void reloadData() {
        // Existing rows are cleared before the base class reloads, so the rows from before the
        // reload are dropped.
        clearData();
        super.reloadData();
    }

    @Override
    protected void loadData() {
        Map<String, String> queryMap = new HashMap<>();
        // The page number sent is the inherited start counter as it stands at the moment of the
        // call.
        queryMap.put("pageNo", String.valueOf(start));
        RxApiClient.getInstance().getScoreApi().loadGoodsShareInfo(RxApiClient.getInstance().getPostQueryMap(queryMap))
                .compose(SchedulersTransFormer.<Result<List<Product>>>applyExecutorSchedulers())
                .map(new RxResultRemoveFunction<List<Product>>())
                .subscribe(new BaseListObserver<Product>());
    }
}
