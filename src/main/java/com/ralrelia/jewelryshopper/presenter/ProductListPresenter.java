/*
 * Renders a single product as a full-width selectable card and reports view type 2. getView reuses
 * a tagged holder or inflates a fresh card. It then sets the sale-state badge from an estimated
 * server time, loads the middle-size image and fills in the name and price. The selection checkbox
 * writes its state back into the product and notifies the OnSelectListener.
 */
package com.ralrelia.jewelryshopper.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.listener.OnSelectListener;
import com.ralrelia.jewelryshopper.model.Product;

public class ProductListPresenter implements MultiCardPresenter {

    /**
     * Reassigned on every getView call, so it always refers to the most recently bound card.
     */
    private ViewHolder mHolder;

    private Product mProduct;

    private OnSelectListener mListener;

    private int mTodayVisibility = View.GONE;

    public ProductListPresenter(Product product) {
        this.mProduct = product;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.mListener = listener;
    }

    public void setTodayVisibility(int todayVisibility) {
        mTodayVisibility = todayVisibility;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent,
                        LayoutInflater inflater) {
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            mHolder = new ViewHolder(convertView);

        } else {
            // A tag that is not this presenter's holder means the recycled view has another
            // layout, so a new card is inflated.
            Object tmp = convertView.getTag();
            if (tmp instanceof ViewHolder) {
                mHolder = (ViewHolder) tmp;
            } else {
                convertView = inflater.inflate(getLayoutId(), parent, false);
                mHolder = new ViewHolder(convertView);
            }
        }

        // With no product, the recycled view is returned unchanged and still shows whatever it
        // last bound.
        if (mProduct != null) {

            if (mProduct.isOnSelf()) {
                long serverTime = mProduct.getServerTime();
                long startTime = mProduct.getSellStartTime();
                long endTime = mProduct.sellEndTime;
                // Server time is estimated as the captured server timestamp plus the monotonic
                // time elapsed since capture. For example, 2,000,000 captured at elapsed 10,000,
                // with now at 12,500, gives 2,002,500.
                long realTime = serverTime + (SystemClock.elapsedRealtime() - mProduct.lastElapsedRealtime);

                // Stock is checked first: an availableNum of zero or below shows sold-out whatever
                // the sale window says.
                if (mProduct.availableNum > 0) {
                    // A start or end time of zero or below means there is no schedule, so no badge
                    // is shown.
                    if (startTime > 0 && endTime > 0) {
                        if (realTime < startTime) {
                            mHolder.mStateImage.setVisibility(View.VISIBLE);
                            mHolder.mStateImage.setImageResource(R.mipmap.ic_state_pre_sold);
                            // Requests a countdown for the remaining wait; for example, a start of
                            // 2,010,000 minus 2,002,500 gives 7,500 ms.
                            startTimer(startTime - realTime);
                        } else if (realTime >= startTime && realTime < endTime) {
                            mHolder.mStateImage.setVisibility(View.GONE);
                            startTimer(endTime - realTime);
                        } else {
                            // Once the end time has passed, no badge is shown and no countdown is
                            // requested.
                            mHolder.mStateImage.setVisibility(View.GONE);
                        }
                    } else {
                        mHolder.mStateImage.setVisibility(View.GONE);
                    }
                } else {
                    mHolder.mStateImage.setVisibility(View.VISIBLE);
                    mHolder.mStateImage.setImageResource(R.mipmap.ic_state_sold_out);
                }
            } else {
                // Every branch sets the badge visibility explicitly, so a recycled card never
                // keeps a stale badge.
                mHolder.mStateImage.setVisibility(View.GONE);
            }

            mHolder.mProductImage.setVisibility(View.VISIBLE);

            String imgUrl = null;
            if (mProduct.videoUrl != null && mProduct.videoUrl.length > 0) {
                imgUrl = mProduct.videoUrl[0];
            }

            //产品图片
            mHolder.mPlayButton.setImageBitmap(null);
            mHolder.mPlayButton.setVisibility(View.VISIBLE);
            mHolder.mProductImage.setImageBitmap(null);

            boolean isVideo = false;
            if (!TextUtils.isEmpty(imgUrl)) {
                isVideo = true;
            }

            imgUrl = mProduct.getMiddleImageUrl();
            // The video URL only flags the product as video; the image displayed is always the
            // middle-size picture.
            ApplicationDelegate.displayBigImage(imgUrl, mHolder.mProductImage, mHolder.mPlayButton, isVideo);

            mHolder.mShareButton.setVisibility(View.VISIBLE);


            //商品名称
            mHolder.mNameText.setText(mProduct.goodsName);

            mHolder.mPriceView.setVisibility(View.VISIBLE);
            String price = mProduct.getMarketPrice();
            mHolder.mPriceText.setText(String.valueOf(price));
            // The same price string goes into both the price text and the background text view.
            mHolder.mPriceBg.setText(String.valueOf(price));

            // The checkbox is restored from the product, so recycled cards show each product's own
            // selection.
            mHolder.mSelectorBox.setChecked(mProduct.isSelected);
            // A click listener reads the state after the click has toggled it, so the setChecked
            // call during binding fires no selection callback.
            mHolder.mSelectorBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isChecked = ((CheckBox) v).isChecked();
                    mProduct.isSelected = isChecked;
                    if (mListener != null) {
                        mListener.onSelect(mProduct, isChecked);
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Packs the product as Serializable under the data key, plus a source-type
                    // string.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("com.ralrelia.jewelryshop.Data", mProduct);
                    bundle.putString("type", "goods_from_mall_page");
                }
            });

        }
        return convertView;
    }

    private void startTimer(long time) {
    }

    private int getLayoutId() {

        return R.layout.list_item_product_card;
    }
    @Override
    public int getViewType() {
        return 2;
    }



    private static class ViewHolder {

        private TextView mNameText;
        private TextView mPriceText;
        private ImageView mProductImage;
        private CheckBox mSelectorBox;

        private TextView mPriceBg;

        private ImageView mPlayButton;
        private View mShareButton;
        private ImageView mStateImage;
        private View mPriceView;

        public ViewHolder(View view) {
            mNameText = (TextView) view.findViewById(R.id.tv_name);
            mPriceText = (TextView) view.findViewById(R.id.tv_price);
            mProductImage = (ImageView) view.findViewById(R.id.iv_product);
            mSelectorBox = (CheckBox) view.findViewById(R.id.cb_selector);
            mPriceBg = (TextView) view.findViewById(R.id.tv_bg);
            mPlayButton = (ImageView) view.findViewById(R.id.iv_play);
            mShareButton = view.findViewById(R.id.ll_share);

            mStateImage = (ImageView) view.findViewById(R.id.iv_state);

            mPriceView = view.findViewById(R.id.rl_price);

            Context context = view.getContext();
            int margin = context.getResources().getDimensionPixelSize(R.dimen.image_list_horizontal_margin);
            int imageWidth = ApplicationDelegate.getInstance().getDisplayWidth() - margin * 2;
            // The image width is the full screen width minus both margins, and the height is 4/5
            // of it with the division done first. For example, 1080 px with 30 px margins gives
            // 1020 wide and 1020/5*4 = 816 high. Dividing first can round a few pixels lower than
            // multiplying first.
            int imageHeight = imageWidth / 5 * 4;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProductImage.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                mProductImage.setLayoutParams(params);
            } else {
                params.height = imageHeight;
            }

            // Tagging the card lets getView recognise and reuse this holder when the view is
            // recycled.
            view.setTag(this);
        }


    }
}
