/*
 * Binds one IncomeInfo to a recycled income-tab row, caching the child views in a ViewHolder kept
 * in the row's tag. The row shows the product image, order name, creation-time string, commission
 * and order total. Tapping the row opens CustomerOrderDetailFragment for the record's order.
 */
package com.ralrelia.jewelryshopper.module.commission.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.IncomeInfo;
import com.ralrelia.jewelryshopper.model.ProductOrder;
import com.ralrelia.jewelryshopper.module.order.fragment.CustomerOrderDetailFragment;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的收益Tab
 */
public class IncomeTabPresenter implements CardPresenter {

    private ViewHolder mHolder;
    private IncomeInfo mInfo;

    public IncomeTabPresenter(IncomeInfo info) {
        this.mInfo = info;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        // With no view to reuse, the layout is inflated without attaching it to the parent, and
        // the looked-up children are cached in a new holder set as the tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.list_item_income_tab, parent, false);

            mHolder = new ViewHolder();
            mHolder.mIvImg = (ImageView) convertView.findViewById(R.id.ivImg);
            mHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.mTimeText = (TextView) convertView.findViewById(R.id.tv_order_time);
            mHolder.mMoneyText = (TextView) convertView.findViewById(R.id.tv_totalmoney);
            mHolder.mIncomeText = (TextView) convertView.findViewById(R.id.tv_order_commission);


            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Both amounts go through the label_income_money pattern with a leading plus. Unlike
        // IncomeRecordPresenter, the values are passed as stored, without dividing by 100.
        if (null != mInfo) {
            String imgUrl = mInfo.imgUrl;
            ImageLoader.getInstance().displayImage(imgUrl, mHolder.mIvImg);

            Context context = inflater.getContext();
            mHolder.mTvName.setText(mInfo.orderName);
            mHolder.mTimeText.setText(mInfo.createTimeStr);
            String moneyFormat = context.getString(R.string.label_income_money);
            mHolder.mIncomeText.setText("+"+String.format(moneyFormat, (mInfo.empCommision)));
            mHolder.mMoneyText.setText("+"+String.format(moneyFormat, (mInfo.orderMomey)));
        }

        // This listener is attached outside the null check and reads mInfo only when tapped. It
        // builds a fresh ProductOrder that carries nothing but orderId, so the detail screen
        // receives only the id from this row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductOrder order = new ProductOrder();
                order.orderId = mInfo.orderId;
                CustomerOrderDetailFragment.enter(v.getContext(), order);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView mTvName;
        ImageView mIvImg;
        TextView mTimeText;
        TextView mIncomeText;
        TextView mMoneyText;
    }

}
