/*
 * Shows every commission order in one month, loaded 20 items per request. enter stores the chosen
 * MonthFavorIncomeModel in the fragment arguments. Each loadData call reads it back and sends its
 * createTime as the month, plus its rate, the base class's start value as the page number, and a
 * page size of 20. The unwrapped result goes straight to BaseListObserver. The private adapter
 * appends Product rows and shows code, sale flag, image, count, price, time and commission for
 * each. Tapping a row opens ProductDetailFragment for that product.
 */
package com.ralrelia.jewelryshopper.module.commission.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseListAdapter;
import com.ralrelia.jewelryshopper.base.material.BaseNewListFragment;
import com.ralrelia.jewelryshopper.base.material.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.model.MonthFavorIncomeModel;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductDetailFragment;
import com.ralrelia.jewelryshopper.rx.RxApiClient;
import com.ralrelia.jewelryshopper.rx.RxResultRemoveFunction;
import com.ralrelia.jewelryshopper.rx.SchedulersTransFormer;
import com.ralrelia.jewelryshopper.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Description:月提单佣金 所有的单子 <br>
 */
public class FavorCommissionOrderListFragment extends BaseNewListFragment {
    /**
     * The same key is used to write the model in enter and read it in loadData.
     */
    private static final String KEY_MONTH_FAVOR_INCOME = "KEY_MONTH_FAVOR_INCOME";
    private MonthFavorIncomeModel monthFavorIncomeModel;

    public static void enter(Context context, MonthFavorIncomeModel incomeModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_MONTH_FAVOR_INCOME, incomeModel);
        CommonFragmentActivity.start(context, FavorCommissionOrderListFragment.class.getName(), bundle);
    }

    @Override
    protected BaseListAdapter getAdapter() {
        return new FavorCommissionListAdapter(getActivity());
    }

    @Override
    protected void loadData() {

        // Read again on every load. If the fragment starts without this argument the model is
        // null, and building the params below throws a NullPointerException.
        monthFavorIncomeModel = (MonthFavorIncomeModel) (getArguments().getSerializable(KEY_MONTH_FAVOR_INCOME));

        super.loadData();


        Map<String, String> params = new HashMap<>();
        // createTime is the value the monthly list shows before "月", so the server gets the same
        // month the user tapped.
        params.put("dateMonth", monthFavorIncomeModel.createTime);
        params.put("rate", String.valueOf(monthFavorIncomeModel.rate));
        // start comes from the base class, so which page is fetched depends on how the base class
        // moves it between loads.
        params.put("pageNo", String.valueOf(start));
        params.put("pageSize", String.valueOf(20));
        // Unlike the monthly list there is no extra map step, so an empty page is not turned into
        // an error here.
        RxApiClient.getInstance().getScoreApi().loadMonthCommossionOrder(RxApiClient.getInstance().getPostQueryMap(params))
                .compose(SchedulersTransFormer.applyExecutorSchedulers())
                .map(new RxResultRemoveFunction<>())
                .subscribe(new BaseListObserver());
    }

    @Override
    protected View getEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_income_empty, null, false);
        return view;
    }

    @Override
    protected void initView() {
        getToolbarBuilder().showLeft(true).withTitle("提单收入详情").show();
        super.initView();
        loadData();
    }

    /**
     * A separate private class from the one in FavorCommissionListFragment; it holds Product
     * items, not monthly totals.
     */
    private final static class FavorCommissionListAdapter extends BaseListAdapter implements View.OnClickListener {
        private static final String PATTERN_GOODS_CODE = "编码: %s";
        /**
         * %d needs goodsAmount to be an integer type, otherwise String.format throws. An amount of
         * 3 shows as "X3".
         */
        private static final String PATTERN_GOODS_AMOUNT = "X%d";
        private static final String PATTERN_SALE_PRICE = "售价 %s";
        private static final String PATTERN_COMMISSION_MONEY = "佣金 %s";

        private List<Product> list = new ArrayList<>();
        private LayoutInflater mInflater;

        FavorCommissionListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public void clearData() {
            list.clear();
            notifyDataSetChanged();
        }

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
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_favorite_income_product, parent, false);
                holder = new ViewHolder();
                holder.mDescText = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.mNameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.mPanicFlagView = (TextView) convertView.findViewById(R.id.tv_panic_flag);
                holder.mPriceText = (TextView) convertView.findViewById(R.id.tv_money);
                holder.mProductImage = (ImageView) convertView.findViewById(R.id.iv_product);
                holder.mCountText = (TextView) convertView.findViewById(R.id.tv_count);
                holder.mTimeText = (TextView) convertView.findViewById(R.id.tv_time);
                holder.mCommissionText = (TextView) convertView.findViewById(R.id.tv_commission);
                holder.mProductCodeText = (TextView) convertView.findViewById(R.id.tvProductCode);
                holder.mRlOrderNumber = convertView.findViewById(R.id.rl_order_number);
                holder.mLineOrderNumber = convertView.findViewById(R.id.line_order_number);
                holder.mOrderNumberText = (TextView) convertView.findViewById(R.id.tv_order_number);
                holder.mOrderStateText = (TextView) convertView.findViewById(R.id.tv_order_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Product item = list.get(position);
            // Set back to VISIBLE on every bind because the pre-sale branch hides it, and a
            // recycled row would otherwise keep it hidden.
            holder.mProductCodeText.setVisibility(View.VISIBLE);
            holder.mProductCodeText.setText(String.format(PATTERN_GOODS_CODE, item.goodsCode));
            // The panic check comes first, so a product that is both panic and pre-sale shows the
            // panic label and keeps its code visible.
            if (item.isPanicProduct()) {
                holder.mPanicFlagView.setVisibility(View.VISIBLE);
                holder.mPanicFlagView.setBackgroundResource(R.drawable.shape_red_bg_button);
                holder.mPanicFlagView.setText(R.string.label_panic);
            } else if (item.isPreSaleAppointment()) {
                holder.mPanicFlagView.setVisibility(View.VISIBLE);
                holder.mProductCodeText.setVisibility(View.GONE);
                holder.mPanicFlagView.setBackgroundResource(R.drawable.shape_yellow_bg_button);
                holder.mPanicFlagView.setText(R.string.label_presale);
            } else {
                holder.mPanicFlagView.setVisibility(View.GONE);
            }

            String imgUrl = item.imgUrl;
            // The image loader fills the recycled ImageView with the new item's image.
            ImageLoader.getInstance().displayImage(imgUrl, holder.mProductImage);
            holder.mNameText.setText(item.goodsName);
            holder.mCountText.setText(String.format(PATTERN_GOODS_AMOUNT, item.goodsAmount));
            holder.mPriceText.setText(String.format(PATTERN_SALE_PRICE, item.marketPrice));
            holder.mTimeText.setText(TimeUtil.getTimeString(item.createTime));
            holder.mCommissionText.setText(String.format(PATTERN_COMMISSION_MONEY, item.getEmpCommissionTextForCent()));
            // Both the commission text and whether it shows come from the Product.
            holder.mCommissionText.setVisibility(item.getCommissionVisibility());

            convertView.setTag(R.id.position_id, position);
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag(R.id.position_id);
            Product model = list.get(pos);
            // The "goods_from_order" string is passed to ProductDetailFragment as the third
            // argument to enter.
            ProductDetailFragment.enter(v.getContext(), model, "goods_from_order");
        }

        private final static class ViewHolder {
            TextView mProductCodeText;
            TextView mOrderStateText;
            TextView mOrderNumberText;
            View mLineOrderNumber;
            View mRlOrderNumber;
            TextView mDescText;
            TextView mCommissionText;
            TextView mNameText;
            TextView mPriceText;
            TextView mCountText;
            TextView mTimeText;
            ImageView mProductImage;
            TextView mPanicFlagView;
        }
    }
}
