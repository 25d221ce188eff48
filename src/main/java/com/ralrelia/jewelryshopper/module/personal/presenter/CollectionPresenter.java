/*
 * Renders one saved product as a list row. getView reuses or inflates list_item_collection and
 * fills name, image, price, tag and time from the single Product given to the constructor. It also
 * makes the row open the product detail page. Each instance renders only its own product, and
 * isProductEqual compares by goodsId to match an instance to a product. mHolder is reassigned on
 * every getView call, either newly built or taken from the row's tag.
 */
package com.ralrelia.jewelryshopper.module.personal.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductDetailFragment;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.ralrelia.jewelryshopper.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CollectionPresenter implements CardPresenter {

    private static final String PATTERN_GOODS_AMOUNT = "X%d";
    private static final String PATTERN_SALE_PRICE = "售价 %s";

    /**
     * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
     * calls.
     */
    private static class ViewHolder {
        private TextView mNameText; //商品名称
        private TextView mCountText; //数量
        private TextView mPriceText; //商品单价
        private TextView mTimeText; //时间
        private TextView mPanicFlagView; //商品标签
        private ImageView mProductImage; //商品图
    }

    private Product mProduct;
    private ViewHolder mHolder;

    public CollectionPresenter(Product product) {
        mProduct = product;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, final LayoutInflater inflater) {
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_collection, parent, false);
            mHolder.mNameText = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.mPanicFlagView = (TextView) convertView.findViewById(R.id.tv_panic_flag);
            mHolder.mPriceText = (TextView) convertView.findViewById(R.id.tv_money);
            mHolder.mProductImage = (ImageView) convertView.findViewById(R.id.iv_product);
            mHolder.mCountText = (TextView) convertView.findViewById(R.id.tv_count);
            mHolder.mTimeText = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        if (mProduct != null) {
            // A panic-buy product takes priority over pre-sale when both are true. With neither,
            // the tag is hidden, which matters because a recycled row may still show the previous
            // product's tag.
            if (mProduct.isPanicProduct()) {
                mHolder.mPanicFlagView.setVisibility(View.VISIBLE);
                mHolder.mPanicFlagView.setBackgroundResource(R.drawable.shape_red_bg_button);
                mHolder.mPanicFlagView.setText(R.string.label_panic);
            } else if(mProduct.isPreSale()) {
                mHolder.mPanicFlagView.setVisibility(View.VISIBLE);
                mHolder.mPanicFlagView.setBackgroundResource(R.drawable.shape_yellow_bg_button);
                mHolder.mPanicFlagView.setText(R.string.label_presale);
            } else {
                mHolder.mPanicFlagView.setVisibility(View.GONE);
            }

            String imgUrl = mProduct.getMiddleImageUrl();
            ImageLoader.getInstance().displayImage(imgUrl, mHolder.mProductImage);
            mHolder.mNameText.setText(mProduct.goodsName);
            // The quantity is fixed at one, so the text is always "X1".
            mHolder.mCountText.setText(String.format(PATTERN_GOODS_AMOUNT, 1));
            if (mProduct.isAvailable()) {
                // An available product shows "售价 " plus its market price, so a price of 1999 gives
                // "售价 1999"; otherwise the sold text is shown in its place.
                mHolder.mPriceText.setText(String.format(PATTERN_SALE_PRICE, mProduct.getMarketPrice()));
            } else {
                mHolder.mPriceText.setText("商品已售");
            }
            mHolder.mTimeText.setText(TimeUtil.getTimeString(mProduct.createTime));

            // A new listener is set on every bind, so a recycled row opens this presenter's
            // product. A product that is not on shelf only gets a delisted toast.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mProduct.isOnSelf()) {
                        ApplicationDelegate.showToast("商品已下架");
                    } else {
                        ProductDetailFragment.enter(inflater.getContext(), mProduct, "goods_from_collection");
                    }
                }
            });
        }

        return convertView;
    }

    public boolean isProductEqual(Product product) {
        // Matches on goodsId alone, and a null argument gives false; unlike getView, this reads
        // mProduct without a null check, so it needs a non-null product.
        return product != null && mProduct.goodsId == product.goodsId;
    }
}
