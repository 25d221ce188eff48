/*
 * Shows a pull-to-refresh list of monthly commission totals, where tapping a month opens that
 * month's order list. initView sets up the toolbar and the base list, limits pulling to refresh
 * only, and then starts the first load. loadData asks the score API for monthly commission money
 * and unwraps the result to a plain list of MonthFavorIncomeModel. It passes that list to the base
 * class's BaseListObserver. The private adapter appends rows on update and empties them on
 * clearData. Its click handler finds the tapped model by the position tag stored on the row view.
 */
package com.ralrelia.jewelryshopper.module.commission.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseListAdapter;
import com.ralrelia.jewelryshopper.base.material.BaseNewListFragment;
import com.ralrelia.jewelryshopper.base.material.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.model.MonthFavorIncomeListResponse;
import com.ralrelia.jewelryshopper.model.MonthFavorIncomeModel;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshBase;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;
import com.ralrelia.jewelryshopper.rx.RxApiClient;
import com.ralrelia.jewelryshopper.rx.RxResultRemoveFunction;
import com.ralrelia.jewelryshopper.rx.SchedulersTransFormer;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Description:提单佣金收入列表 <br>
 */
public class FavorCommissionListFragment extends BaseNewListFragment {

    /**
     * Filled by the generated FavorCommissionListFragment_ViewBinding from the view with id
     * lv_item. Binding fails if the layout has no such view.
     */
    @BindView(R.id.lv_item)
    PullToRefreshListView mPullToRefreshListView;

    /**
     * The bundle stays empty because loadData sends no parameters.
     */
    public static void enter(Context context) {
        Bundle bundle = new Bundle();
        CommonFragmentActivity.start(context, FavorCommissionListFragment.class.getName(), bundle);
    }

    @Override
    protected BaseListAdapter getAdapter() {
        return new FavorCommissionListAdapter(getActivity());
    }

    @Override
    protected void initView() {
        getToolbarBuilder().showLeft(true).withTitle("提单累计收入").show();
        super.initView();
        // PULL_FROM_START allows only pull-down refresh, with no pull-up for more pages. This fits
        // the request, which sends no page number.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();

        // No request parameters are added; getPostQueryMap builds the query from this empty map.
        Map<String, String> params = new HashMap<>();
        RxApiClient.getInstance().getScoreApi().monthCommissionMoney(RxApiClient.getInstance().getPostQueryMap(params))
                .compose(SchedulersTransFormer.applyExecutorSchedulers())
                .map(new RxResultRemoveFunction<>())
                .map(new Function<MonthFavorIncomeListResponse, List<MonthFavorIncomeModel>>() {
                    @Override
                    public List<MonthFavorIncomeModel> apply(MonthFavorIncomeListResponse monthFavorIncomeListResponseResult) throws Exception {
                        //抛异常 才能促发 error事件 进而调用基类的加载失败视图
                        if (monthFavorIncomeListResponseResult == null || monthFavorIncomeListResponseResult.results == null) {
                            // Only a null response or a null results field gets here. A non-null
                            // but empty list passes on to the observer as a normal result.
                            throw new Exception("您暂时还没有记录");
                        }


                        return monthFavorIncomeListResponseResult.results;
                    }
                })
                .subscribe(new BaseListObserver());
    }

    @Override
    protected View getEmptyView() {
        // Inflated with a null parent, so the root element's layout params are not applied at
        // inflation.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_income_empty, null, false);
        return view;
    }

    private final static class FavorCommissionListAdapter extends BaseListAdapter implements View.OnClickListener {
        /**
         * The month value goes before the fixed suffix: a createTime of "X" shows as "X月提单佣金".
         */
        private static final String FORMAT_DATE = "%s月提单佣金";

        private List<MonthFavorIncomeModel> list = new ArrayList<>();
        private LayoutInflater mInflater;

        FavorCommissionListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public void clearData() {
            list.clear();
            notifyDataSetChanged();
        }

        /**
         * Appends to the current rows rather than replacing them, so a refresh relies on clearData
         * first. A null or empty list is ignored and does not trigger notifyDataSetChanged.
         */
        @Override
        public void update(List list) {
            if (list != null && list.size() > 0) {
                this.list.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the model; onClick reads the model from the list
            // itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycled rows reuse the ViewHolder kept in the untagged view tag, so the
            // findViewById lookups run only once per row view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_score_month_income, parent, false);
                holder = new ViewHolder();
                holder.tvOnlineIncome = (TextView) convertView
                        .findViewById(R.id.tvOnlineIncome);
                holder.tvDate = (TextView) convertView
                        .findViewById(R.id.tvDate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MonthFavorIncomeModel income = list.get(position);
            holder.tvDate.setText(String.format(FORMAT_DATE, income.createTime));
            // String.valueOf shows commissionMoney exactly as stored, with no number formatting.
            holder.tvOnlineIncome.setText(String.valueOf(income.commissionMoney));

            // The keyed tag sits beside the holder tag without replacing it. It is rewritten on
            // every bind because a recycled row moves to a new position.
            convertView.setTag(R.id.position_id, position);
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Unboxes the Integer that getView stored, so it points at the row's current position
            // in the list.
            int pos = (int) v.getTag(R.id.position_id);
            MonthFavorIncomeModel model = list.get(pos);
            FavorCommissionOrderListFragment.enter(v.getContext(), model);
        }

        private final static class ViewHolder {
            TextView tvDate;
            TextView tvOnlineIncome;
        }
    }
}
