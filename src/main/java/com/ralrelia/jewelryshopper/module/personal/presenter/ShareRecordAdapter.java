/*
 * A list adapter that turns a list of products into rows. update appends products and clearData
 * empties them, and both refresh the list. getView binds each row from mShareList through a cached
 * ViewHolder, showing a flag label, the image, the name, a fixed count, the price or a sold-out
 * note, and the time. Tapping a row opens the product detail page, or shows a toast when the
 * product is not on the shelf.
 */
package com.ralrelia.jewelryshopper.module.personal.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseListAdapter;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductDetailFragment;
import com.ralrelia.jewelryshopper.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享记录适配器
 */
public class ShareRecordAdapter extends BaseListAdapter {

    /**
     * Shown in the price slot in place of the price when isAvailable() is false.
     */
    private static final String TIPES_SOLD_OUT = "商品已售"; // 商品已售
    /**
     * Toast text used when a tapped product's isOnSelf() returns false.
     */
    private static final String TIPS_PRODUCT_UNDER_SHIFT = "商品已下架"; // 商品已下架

    // 售价 格式化字符
    private static final String PATTERN_SALE_PRICE = "售价 %s";
    /**
     * getView always passes 1 here, so every row reads "X1".
     */
    private static final String PATTERN_GOODS_AMOUNT = "X%d";

    /**
     * Backing data for every row; positions index straight into it. update appends to it and
     * clearData empties it.
     */
    private List<Product> mShareList = new ArrayList<>();

    private LayoutInflater mInflater;

    public ShareRecordAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void clearData() {
        mShareList.clear();
        notifyDataSetChanged();
    }

    @Override
    public void update(List list) {
        if (list != null && list.size() > 0) {
            mShareList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mShareList.size();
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

        ViewHolder viewHolder;
        // Inflates only when no recycled row is given; the holder rides in the view's tag so
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_share, parent, false);
            viewHolder.mNameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.mPanicFlagView = (TextView) convertView.findViewById(R.id.tv_panic_flag);
            viewHolder.mPriceText = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.mProductImage = (ImageView) convertView.findViewById(R.id.iv_product);
            viewHolder.mCountText = (TextView) convertView.findViewById(R.id.tv_count);
            viewHolder.mTimeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.mTvLabelTime = (TextView) convertView.findViewById(R.id.tvLabelTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Product product = mShareList.get(position);
        // A null entry skips all binding, so the row keeps whatever its recycled view last showed.
        if (product != null) {
            // Panic takes precedence over presale; the flag is hidden otherwise so a recycled row
            // does not keep a stale label.
            if (product.isPanicProduct()) {
                viewHolder.mPanicFlagView.setVisibility(View.VISIBLE);
                viewHolder.mPanicFlagView.setBackgroundResource(R.drawable.shape_red_bg_button);
                viewHolder.mPanicFlagView.setText(R.string.label_panic);
            } else if (product.isPreSale()) {
                viewHolder.mPanicFlagView.setVisibility(View.VISIBLE);
                viewHolder.mPanicFlagView.setBackgroundResource(R.drawable.shape_yellow_bg_button);
                viewHolder.mPanicFlagView.setText(R.string.label_presale);
            } else {
                viewHolder.mPanicFlagView.setVisibility(View.GONE);
            }

            String imgUrl = product.getMiddleImageUrl();
            ImageLoader.getInstance().displayImage(imgUrl, viewHolder.mProductImage);
            viewHolder.mNameText.setText(product.goodsName);
            viewHolder.mCountText.setText(String.format(PATTERN_GOODS_AMOUNT, 1));

            if (product.isAvailable()) {
                // For example, a market price of 199 is shown as "售价 199".
                viewHolder.mPriceText.setText(String.format(PATTERN_SALE_PRICE, product.getMarketPrice()));
            } else {// 商品已售
                viewHolder.mPriceText.setText(TIPES_SOLD_OUT);
            }

            viewHolder.mTimeText.setText(TimeUtil.getTimeString(product.createTime));

            // The position is stored under R.id.tv_tag so the click handler reads the row's
            // current index from the view. Each bind overwrites it on recycled views.
            convertView.setTag(R.id.tv_tag, position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the product again at click time; shelved products open the detail
                    // page with the "goods_from_collection" source, others only show a toast.
                    Product product = mShareList.get((Integer) v.getTag(R.id.tv_tag));
                    if (!product.isOnSelf()) {
                        ApplicationDelegate.showToast(TIPS_PRODUCT_UNDER_SHIFT);
                    } else {
                        ProductDetailFragment.enter(v.getContext(), product, "goods_from_collection");
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's child views so rebinding a recycled row needs no lookups.
     */
    private static final class ViewHolder {
        private TextView mNameText;
        private TextView mPanicFlagView;
        private TextView mPriceText;
        private ImageView mProductImage;
        private TextView mCountText;
        private TextView mTimeText;
        private TextView mTvLabelTime;
    }
}
