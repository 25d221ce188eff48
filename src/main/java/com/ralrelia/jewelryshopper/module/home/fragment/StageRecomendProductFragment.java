/*
 * Shows a pull-to-refresh list filled from the train API's stage list. initView sets the toolbar
 * and refresh mode, then loads. loadData sends the query through RxApiClient on the executor
 * schedulers and maps the response with RxResultRemoveFunction. The base class's BaseListObserver
 * receives the result, and the rows use the adapter from getAdapter.
 */
package com.ralrelia.jewelryshopper.module.home.fragment;

import android.content.Context;
import android.os.Bundle;

import butterknife.BindView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseListAdapter;
import com.ralrelia.jewelryshopper.base.material.BaseNewListFragment;
import com.ralrelia.jewelryshopper.base.material.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.module.home.presenter.StageRecomendProductAdapter;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshBase;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;
import com.ralrelia.jewelryshopper.rx.RxApiClient;
import com.ralrelia.jewelryshopper.rx.RxResultRemoveFunction;
import com.ralrelia.jewelryshopper.rx.SchedulersTransFormer;

import java.util.HashMap;
import java.util.Map;

public class StageRecomendProductFragment extends BaseNewListFragment {

    @BindView(R.id.lv_item)
    PullToRefreshListView mPullToRefreshListView;

    /**
     * Opens the screen in CommonFragmentActivity with an empty argument bundle.
     */
    public static void enter(Context context) {
        Bundle bundle = new Bundle();
        CommonFragmentActivity.start(context,StageRecomendProductFragment.class.getName(),bundle);
    }

    @Override
    protected int getDividerHeight() {
        return 0;
    }

    @Override
    protected void initView() {
        getToolbarBuilder().showLeft(true).withTitle(getString(R.string.title_recommend_product)).show();
        // The mode is set before super.initView(); PULL_FROM_START allows only pull-down refresh,
        // not loading more by pulling from the end.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        super.initView();
        loadData();
    }

    @Override
    protected void loadData() {
        // The base loadData runs first. The query map starts empty and is passed through
        // getPostQueryMap before the request.
        super.loadData();
        Map<String,String> queryMap = new HashMap<>();
        RxApiClient.getInstance().getTrainApi()
                .getTrainStageList(RxApiClient.getInstance().getPostQueryMap(queryMap))
                .compose(SchedulersTransFormer.applyExecutorSchedulers())
                .map(new RxResultRemoveFunction<>())
                .subscribe(new BaseListObserver());
    }

    @Override
    protected BaseListAdapter getAdapter() {
        return new StageRecomendProductAdapter(getActivity());
    }
}
