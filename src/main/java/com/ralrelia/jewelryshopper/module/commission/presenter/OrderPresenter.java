/*
 * Binds one ProductOrder to a recycled order-list row through a ViewHolder cached in the row's
 * tag. It fills in the badge, order number, image, name, quantity, price, commission, state and
 * product code. Tapping the row opens CustomerOrderDetailFragment with the whole order object.
 */
package com.ralrelia.jewelryshopper.module.commission.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.ProductOrder;
import com.ralrelia.jewelryshopper.module.order.fragment.CustomerOrderDetailFragment;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderPresenter implements CardPresenter {
    /**
     * Reassigned on every getView call, either to a new holder or to the one taken from the
     * recycled view's tag.
     */
    private ViewHolder mHolder;
    private ProductOrder mOrder;

    public OrderPresenter(ProductOrder order) {
        this.mOrder = order;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, final LayoutInflater inflater) {
        // A null convertView means nothing can be reused. The layout is inflated with attachToRoot
        // false, and the looked-up children are stored in a new holder saved as the tag.
        if (null == convertView) {
            mHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_order, parent, false);
            mHolder.mPanicFlagView = (TextView) convertView.findViewById(R.id.tv_panic_flag);
            mHolder.mNameText = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.mPriceText = (TextView) convertView.findViewById(R.id.tv_money);
            mHolder.mProductImage = (ImageView) convertView.findViewById(R.id.iv_product);
            mHolder.mCountText = (TextView) convertView.findViewById(R.id.tv_count);
            mHolder.mOrderNumberText = (TextView) convertView.findViewById(R.id.tv_order_number);
            mHolder.mOrderStateText = (TextView) convertView.findViewById(R.id.tv_order_state);
            mHolder.mCommissionText = (TextView) convertView.findViewById(R.id.tv_commission);
            mHolder.mProductCodeText = (TextView) convertView.findViewById(R.id.tvProductCode);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }


        // When the order is null, the row is returned as is and keeps any earlier content and
        // click listener.
        if (null != mOrder) {
            // Panic takes priority over activity. Only the badge's visibility and text change
            // here, so its background stays whatever the layout defines.
            if (mOrder.isPanicProduct()) {
                mHolder.mPanicFlagView.setVisibility(View.VISIBLE);
                mHolder.mPanicFlagView.setText(R.string.label_panic);
            } else if (mOrder.isActivity()) {
                mHolder.mPanicFlagView.setVisibility(View.VISIBLE);
                mHolder.mPanicFlagView.setText(R.string.label_activity);
            } else {
                mHolder.mPanicFlagView.setVisibility(View.GONE);
            }

            mHolder.mOrderNumberText.setText(mOrder.orderId);
            // The image comes from getSmallImageUrl() and is loaded into the row through the
            // ImageLoader singleton.
            String imgUrl = mOrder.getSmallImageUrl();
            ImageLoader.getInstance().displayImage(imgUrl, mHolder.mProductImage);
            mHolder.mNameText.setText(mOrder.orderName);
            // The quantity is built by concatenation rather than formatting, so an amount of 3
            // reads X3.
            mHolder.mCountText.setText("X" + mOrder.amount);
            // The price is formatted twice: orderMomey first goes into the label_money resource
            // pattern, and that result then goes into the sale-price prefix through %s.
            String priceText = String.format(inflater.getContext().getString(R.string.label_money), mOrder.orderMomey);
            mHolder.mPriceText.setText(String.format("售价 %s", priceText));

            // The commission text comes from getEmpCommissionText, and the state label is taken
            // straight from orderStateStr, so no state mapping happens in this class.
            mHolder.mCommissionText.setText(String.format("佣金 %s", mOrder.getEmpCommissionText()));
            mHolder.mOrderStateText.setText(mOrder.orderStateStr);

            // The product code view's visibility is never changed here, so it keeps whatever the
            // layout defines.
            mHolder.mProductCodeText.setText(String.format("编码: %s", mOrder.goodsCode));


            // The listener is replaced on every bind, so a reused row opens the order it currently
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomerOrderDetailFragment.enter(inflater.getContext(), mOrder);
                }
            });

        }

        return convertView;
    }

    private static class ViewHolder {
        private TextView mNameText;
        private TextView mPanicFlagView;
        private TextView mPriceText;
        private ImageView mProductImage;
        private TextView mCountText;
        private TextView mCommissionText;

        private TextView mProductCodeText;

        private TextView mOrderNumberText;
        private TextView mOrderStateText;
    }
}
