/*
 * Binds one Product to a recycled favorite-list row through a ViewHolder kept in the row's tag,
 * and decides which parts of the row are shown. A badge is chosen by priority: panic first, then
 * pre-sale, then activity. The order state then chooses between an order-number block and a cancel
 * link. A tap on the cancel link goes to the optional OnCancelFavProductListener with this
 * product, and a tap on the row opens ProductDetailFragment. getOrderStateStr turns a numeric
 * order state into one of two labels for the order block.
 */
package com.ralrelia.jewelryshopper.module.commission.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.listener.OnCancelFavProductListener;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductDetailFragment;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.ralrelia.jewelryshopper.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FavoriteProductPresenter implements CardPresenter {

    /**
     * Holds the row bound most recently and is replaced on every getView call, either by a new
     * holder or by the one taken from the recycled view's tag.
     */
    private ViewHolder mHolder;
    private Product mProduct;
    /**
     * Stays null when the one-argument constructor is used. The cancel link can still show in that
     * case, but tapping it does nothing.
     */
    private OnCancelFavProductListener mCancelFavListener;


    /**
     * These format patterns are filled by String.format with the product's code, sale price and
     * commission. Each takes a single %s argument, so any value type is shown through its string
     * form.
     */
    private static final String PATTERN_GOODS_CODE = "编码: %s";
    private static final String PATTERN_SALE_PRICE = "售价 %s";
    private static final String PATTERN_COMMISSION_MONEY = "佣金 %s";

    /**
     * This pattern uses %d, so goodsAmount must be an integer type; an amount of 2 renders as X2.
     */
    private static final String PATTERN_GOODS_AMOUNT = "X%d";

    // 3已采购, 1已取消
    private static final String ALREADY_BUYED = "已采购";// 已采购
    private static final String ALREADY_CANCELED = "已取消";// 已取消


    /**
     * Use this form when the list must react to a favorite being cancelled; the listener receives
     * the same Product held here.
     */
    public FavoriteProductPresenter(Product product, OnCancelFavProductListener cancelFavProductListener) {
        this.mProduct = product;
        this.mCancelFavListener = cancelFavProductListener;
    }

    public FavoriteProductPresenter(Product product) {
        this.mProduct = product;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent, final LayoutInflater inflater) {

        // A null convertView means there is no row to reuse. The layout is inflated with
        // attachToRoot false, which leaves adding the row to the caller. Each child lookup is
        // cached in a new holder stored as the tag, so later binds skip findViewById.
        if (null == convertView) {
            mHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_favorite_product, parent, false);
            mHolder.mDescText = (TextView) convertView.findViewById(R.id.tv_desc);
            mHolder.mNameText = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.mPanicFlagView = (TextView) convertView.findViewById(R.id.tv_panic_flag);
            mHolder.mPriceText = (TextView) convertView.findViewById(R.id.tv_money);
            mHolder.mProductImage = (ImageView) convertView.findViewById(R.id.iv_product);
            mHolder.mCountText = (TextView) convertView.findViewById(R.id.tv_count);
            mHolder.mTimeText = (TextView) convertView.findViewById(R.id.tv_time);
            mHolder.mCommissionText = (TextView) convertView.findViewById(R.id.tv_commission);
            mHolder.mCancelFavText = (TextView) convertView.findViewById(R.id.tv_cancel);
            mHolder.mProductCodeText = (TextView) convertView.findViewById(R.id.tvProductCode);

            mHolder.mRlOrderNumber = convertView.findViewById(R.id.rl_order_number);
            mHolder.mLineOrderNumber = convertView.findViewById(R.id.line_order_number);
            mHolder.mOrderNumberText = (TextView) convertView.findViewById(R.id.tv_order_number);
            mHolder.mOrderStateText = (TextView) convertView.findViewById(R.id.tv_order_state);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }


        // When the product is null the row is returned unchanged, so a recycled row keeps the
        // text, visibility and click listeners from whatever it showed before.
        if (null != mProduct) {

            /**
             * 已下单的商品显示订单信息，不显示取消；未下单的商品显示取消
             */
            mHolder.mProductCodeText.setVisibility(View.VISIBLE);
            mHolder.mProductCodeText.setText(String.format(PATTERN_GOODS_CODE, mProduct.goodsCode));
            // Every branch sets the badge visibility explicitly, and the product code is reset to
            // visible just above, because a recycled row carries the previous item's state. The
            // first matching branch wins: a product that is both panic and pre-sale gets the red
            // panic badge and keeps its code visible.
            if (mProduct.isPanicProduct()) {//热拍
                mHolder.mPanicFlagView.setVisibility(View.VISIBLE);
                mHolder.mPanicFlagView.setBackgroundResource(R.drawable.shape_red_bg_button);
                mHolder.mPanicFlagView.setText(R.string.label_panic);
            } else if (mProduct.isPreSaleAppointment()) { // 预售
                mHolder.mPanicFlagView.setVisibility(View.VISIBLE);
                mHolder.mProductCodeText.setVisibility(View.GONE);
                mHolder.mPanicFlagView.setBackgroundResource(R.drawable.shape_yellow_bg_button);
                mHolder.mPanicFlagView.setText(R.string.label_presale);
            } else if (mProduct.isActivity()) {//活动
                mHolder.mPanicFlagView.setVisibility(View.VISIBLE);
                mHolder.mPanicFlagView.setBackgroundResource(R.drawable.shape_red_bg_button);
                mHolder.mPanicFlagView.setText(R.string.label_activity);
            } else {
                mHolder.mPanicFlagView.setVisibility(View.GONE);
            }

            // The image for this URL is loaded through the Universal Image Loader singleton, which
            // must be initialised before getInstance().displayImage is called.
            String imgUrl = mProduct.imgUrl;
            ImageLoader.getInstance().displayImage(imgUrl, mHolder.mProductImage);
            mHolder.mNameText.setText(mProduct.goodsName);
            mHolder.mCountText.setText(String.format(PATTERN_GOODS_AMOUNT, mProduct.goodsAmount));
            // The price text comes from getMarketPrice(), while the commission text comes from
            // getEmpCommissionTextForCent().
            mHolder.mPriceText.setText(String.format(PATTERN_SALE_PRICE, mProduct.getMarketPrice()));
            mHolder.mTimeText.setText(TimeUtil.getTimeString(mProduct.createTime));
            mHolder.mCommissionText.setText(String.format(PATTERN_COMMISSION_MONEY, mProduct.getEmpCommissionTextForCent()));

            // This value is passed straight to setVisibility, so getCommissionVisibility must
            // return View.VISIBLE, INVISIBLE or GONE.
            mHolder.mCommissionText.setVisibility(mProduct.getCommissionVisibility());

            // The listener is set on every bind so a recycled row never keeps another product's
            // handler. It reads mProduct at tap time and skips the call when no listener was
            // given.
            mHolder.mCancelFavText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mCancelFavListener != null) {
                        mCancelFavListener.onCancel(mProduct);
                    }
                }
            });


            // -1: 未下单
            if (mProduct.orderState != -1) {
                // The divider and the order row are switched together in both branches, so they
                // never disagree on a reused row. The state label comes from getOrderStateStr.
                mHolder.mLineOrderNumber.setVisibility(View.VISIBLE);
                mHolder.mRlOrderNumber.setVisibility(View.VISIBLE);
                mHolder.mOrderNumberText.setText(mProduct.orderId);
                mHolder.mOrderStateText.setText(getOrderStateStr(mProduct.orderState));
                mHolder.mCancelFavText.setVisibility(View.GONE);
            } else {
                mHolder.mLineOrderNumber.setVisibility(View.GONE);
                mHolder.mRlOrderNumber.setVisibility(View.GONE);
                // For an unordered product, the cancel link shows only while the appointment has
                // not timed out. With orderState -1 and isAppointmentTimeOut() true, the row has
                // no order block and no cancel link.
                mHolder.mCancelFavText.setVisibility(mProduct.isAppointmentTimeOut() ? View.GONE : View.VISIBLE);
            }

            // A row tap opens the product detail screen with the inflater's Context and the source
            // tag "goods_from_order". Like the cancel listener, it is rebound on every call.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductDetailFragment.enter(inflater.getContext(), mProduct, "goods_from_order");
                }
            });

        }

        return convertView;
    }

    /**
     * States 0, 2, 3, 4, 8, 9 and 11 give ALREADY_BUYED, and states 1, 5, 6 and 7 give
     * ALREADY_CANCELED. Any other code, such as 10, falls through the switch and returns null.
     */
    public String getOrderStateStr(int orderState) {
        String orderStateStr = null;
        switch (orderState) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 8:
            case 9:
            case 11:
                orderStateStr = ALREADY_BUYED;
                break;
            case 1:
            case 5:
            case 6:
            case 7:
                orderStateStr = ALREADY_CANCELED;
                break;
        }
        return orderStateStr;
    }

    /**
     * Caches the row's child views so that binding does not repeat findViewById lookups.
     */
    private static class ViewHolder {
        private TextView mDescText;
        private TextView mNameText;
        private TextView mPanicFlagView;
        private TextView mPriceText;
        private ImageView mProductImage;
        private TextView mCountText;
        private TextView mTimeText;
        private TextView mCommissionText;

        private TextView mProductCodeText;

        private TextView mCancelFavText;

        private View mRlOrderNumber;
        private View mLineOrderNumber;
        private TextView mOrderNumberText;
        private TextView mOrderStateText;

    }
}
