/*
 * Binds one product to a slide page that shows its image, name, price, struck-through original
 * price and commission line, and opens the product detail screen on tap. The view holder is built
 * on first inflation, where the strike-through paint flag is applied once, and is reused from the
 * tag after that. The product is also stored on the view under data_product, so the click handler
 * reads it from the tapped view rather than from this presenter.
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.graphics.Paint;
import android.text.TextUtils;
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
import com.umeng.analytics.MobclickAgent;

/**
 * 首页—抢购幻灯片项目Presenter
 */
public class SlidePagePresenter implements CardPresenter {
    /**
     * Prefixes the original price with a currency sign; for an originalPrice of "199" the text
     * becomes "￥199".
     */
    private static final String PRICE_FORMAT = "￥%s";
    /**
     * Format for the commission line; its %s receives getEmpCommissionText().
     */
    private static final String FORMAT_COMMISSION_PRICE = "佣金:%s";

    private Product mItem;
    private ViewHolder mHolder;
    private int cateId;
    private boolean isPanicBuying;

    public SlidePagePresenter(Product item) {
        this.mItem = item;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public void setPanicBuying(boolean isPanicBuying) {
        this.isPanicBuying = isPanicBuying;
    }

    /**
     * Protected so a subclass can supply another layout, provided that layout has the same view
     * ids getView looks up.
     */
    protected int getLayoutId() {
        return R.layout.panic_slide_product;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = inflater.inflate(getLayoutId(), parent, false);
            mHolder.mProductImage = (ImageView) convertView.findViewById(R.id.iv_product_panic_buying);
            mHolder.mPlayButton = (ImageView) convertView.findViewById(R.id.iv_play_panic_buying);
            mHolder.mTitleText = (TextView) convertView.findViewById(R.id.tv_product_name);
            mHolder.mPriceText = (TextView) convertView.findViewById(R.id.tv_price);
            mHolder.mOriginalPriceText = (TextView) convertView.findViewById(R.id.tv_original_price);
            mHolder.mCommissionText = (TextView) convertView.findViewById(R.id.tv_commission);
            // Combines strike-through with anti-aliasing. It is set only on inflation because the
            // paint stays with the recycled view.
            mHolder.mOriginalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        if (mItem != null) {
            mHolder.mTitleText.setText(mItem.goodsName);
            // The play button is made visible before the image loader call, which receives it
            // along with the image view.
            mHolder.mPlayButton.setVisibility(View.VISIBLE);
            ApplicationDelegate.displayBigImage(mItem.getMiddleImageUrl(), mHolder.mProductImage, mHolder.mPlayButton, false);

            String price = mItem.getPriceText();
            mHolder.mPriceText.setText(price);
            // The visibility comes from the product, and the text is set whether the line is
            // visible or not.
            mHolder.mCommissionText.setVisibility(mItem.getCommissionVisibility());
            mHolder.mCommissionText.setText(String.format(FORMAT_COMMISSION_PRICE, mItem.getEmpCommissionText()));
            // When originalPrice is empty, the text of this view is not set.
            if (!TextUtils.isEmpty(mItem.originalPrice)) {
                mHolder.mOriginalPriceText.setText(String.format(PRICE_FORMAT, mItem.originalPrice));
            }

            convertView.setTag(R.id.data_product, mItem);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs the tap as an analytics event, then opens the detail screen with the
                    // product read back from the view tag.
                    MobclickAgent.onEvent(view.getContext(), "Panic_buying_Click_commodity");
                    Product p = (Product) view.getTag(R.id.data_product);
                    ProductDetailFragment.enter(view.getContext(), p, "goods_from_panic");
                }
            });
        }

        return convertView;
    }

    private static class ViewHolder {
        private ImageView mProductImage;
        private TextView mTitleText;
        private ImageView mPlayButton;
        private TextView mPriceText;
        private TextView mCommissionText;
        private TextView mOriginalPriceText;
    }
}
