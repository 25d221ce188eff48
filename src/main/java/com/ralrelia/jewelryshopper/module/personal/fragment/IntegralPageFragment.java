/*
 * Builds one page of the points screen: a list whose type, 1 to 3, comes from its arguments.
 * initView() turns off pull-to-refresh and calls loadData(). loadData() posts searchFlag equal to
 * the type and passes the response's trainPointResults list to the base list observer.
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import android.os.Bundle;

import butterknife.BindView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseListAdapter;
import com.ralrelia.jewelryshopper.base.material.BaseNewListFragment;
import com.ralrelia.jewelryshopper.model.IntegralListResponse;
import com.ralrelia.jewelryshopper.model.IntegralModel;
import com.ralrelia.jewelryshopper.module.personal.presenter.IntegralPageAdapter;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshBase;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;
import com.ralrelia.jewelryshopper.rx.RxApiClient;
import com.ralrelia.jewelryshopper.rx.RxResultRemoveFunction;
import com.ralrelia.jewelryshopper.rx.SchedulersTransFormer;

import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntegralPageFragment extends BaseNewListFragment {

    private static final String KEY_TYPE = "KEY_TYPE";

    /**
     * One more than the pager position, so 1 to 3 when built by RewardAdapter; it would be 0 if
     * the argument were missing, since getInt() defaults to 0.
     */
    private int type;

    @BindView(R.id.lv_item)
    PullToRefreshListView mPullToRefreshListView;

    /**
     * Stores type + 1; for example, newInstance(0) saves KEY_TYPE = 1, which loadData() maps to
     * searchFlag 1.
     */
    public static IntegralPageFragment newInstance(int type) {
        final IntegralPageFragment intergralFragment = new IntegralPageFragment();
        final Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type + 1);
        intergralFragment.setArguments(args);
        return intergralFragment;
    }

    @Override
    protected int getDividerHeight() {
        // A height of 0 means rows get no divider.
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_integral_list;
    }

    @Override
    protected BaseListAdapter getAdapter() {
        return new IntegralPageAdapter(getActivity());
    }

    @Override
    protected void initView() {
        // With pull gestures off, the list loads only through the loadData() call at the end of
        // initView().
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        super.initView();
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance().
        type = getArguments().getInt(KEY_TYPE);
        loadData();
    }

    @Override
    protected void loadData() {
        // The base loadData() runs before any request is sent.
        super.loadData();
        // Each branch sends searchFlag equal to type and maps the response to trainPointResults. A
        // type outside 1 to 3 sends no request.
        if (type == 1) {
            Map<String, String> queryMap = new HashMap<>();
            queryMap.put("searchFlag", String.valueOf(1));
            RxApiClient.getInstance().getScoreApi().loadAllPointDatas(RxApiClient.getInstance().getPostQueryMap(queryMap))
                    .compose(SchedulersTransFormer.applyExecutorSchedulers())
                    .map(new RxResultRemoveFunction<>())
                    .map(new Function<IntegralListResponse, List<IntegralModel>>() {
                        @Override
                        public List<IntegralModel> apply(IntegralListResponse integralListResponse) throws Exception {
                            return integralListResponse.trainPointResults;
                        }
                    })
                    .subscribe(new BaseListObserver());
        } else if (type == 2) {
            Map<String, String> queryMap = new HashMap<>();
            queryMap.put("searchFlag", String.valueOf(2));
            RxApiClient.getInstance().getScoreApi().loadAllPointDatas(RxApiClient.getInstance().getPostQueryMap(queryMap))
                    .compose(SchedulersTransFormer.applyExecutorSchedulers())
                    .map(new RxResultRemoveFunction<>())
                    .map(new Function<IntegralListResponse, List<IntegralModel>>() {
                        @Override
                        public List<IntegralModel> apply(IntegralListResponse integralListResponse) throws Exception {
                            return integralListResponse.trainPointResults;
                        }
                    })
                    .subscribe(new BaseListObserver());
        } else if (type == 3) {
            Map<String, String> queryMap = new HashMap<>();
            queryMap.put("searchFlag", String.valueOf(3));
            RxApiClient.getInstance().getScoreApi().loadAllPointDatas(RxApiClient.getInstance().getPostQueryMap(queryMap))
                    .compose(SchedulersTransFormer.applyExecutorSchedulers())
                    .map(new RxResultRemoveFunction<>())
                    .map(new Function<IntegralListResponse, List<IntegralModel>>() {
                        @Override
                        public List<IntegralModel> apply(IntegralListResponse integralListResponse) throws Exception {
                            return integralListResponse.trainPointResults;
                        }
                    })
                    .subscribe(new BaseListObserver());
        }
    }

}
