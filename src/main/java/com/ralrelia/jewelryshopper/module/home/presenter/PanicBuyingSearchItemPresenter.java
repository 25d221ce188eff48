/*
 * Renders one row of a two-column product list, each half showing name, price, commission, a
 * flash-sale flag with a struck-through original price, a sale-state image and a product image.
 * getView reuses or inflates the row and takes the first two entries of the inherited item list;
 * bindData fills one slot's ViewHolder for each, and a lone item leaves the right half invisible.
 * For a product that is on shelf and available, bindData compares a clock-corrected time with the
 * sale window and starts a one-second CountDownTimer to the next boundary, and its ticks and
 * finish go to the inherited timer listener. A tap on either half reports that half's product and
 * the inherited category type to the product click listener.
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.presenter.TwinsProductPresenter;

import java.util.List;

public class PanicBuyingSearchItemPresenter extends TwinsProductPresenter {
    /** 价格格式 */
    private static final String PRICE_FORMAT = "￥%s";

    public PanicBuyingSearchItemPresenter(List<Product> items) {
        super(items);
    }

    @Override
    protected int getLayoutId() {
        // The layout holds a left and a right product sub-layout, which ViewHolderContainer looks
        // up by id.
        return R.layout.list_item_panic_twins_product;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent,
            LayoutInflater inflater) {

        // Holds the holders for both halves of the row; it is either taken from a recycled view's
        // tag or built along with a fresh view.
        ViewHolderContainer mContainer;

        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            mContainer = new ViewHolderContainer(convertView);
        } else {
            Object object = convertView.getTag();
            if (object instanceof ViewHolderContainer) {
                mContainer = (ViewHolderContainer) object;
            } else {
                // A recycled view whose tag is not a container is thrown away and a new row is
                // inflated, so bindData never runs on views it did not look up.
                convertView = inflater.inflate(getLayoutId(), parent, false);
                mContainer = new ViewHolderContainer(convertView);
            }
        }

        // The position argument is ignored: only entries 0 and 1 of this presenter's own list are
        // shown, so each presenter instance backs a single row.
        if (mItems != null && mItems.size() > 0) {
            Product leftItem = mItems.get(0);

            if (leftItem != null) {
                bindData(leftItem, mContainer.mLeftHolder);

                // The right half is handled only when the left item is non-null; a single item
                // hides it.
                if (mItems.size() <= 1) {
                    // INVISIBLE rather than GONE keeps the right half's space, so a lone left card
                    // stays at half width.
                    mContainer.mRightHolder.mRootView.setVisibility(View.INVISIBLE);
                } else {

                    // Visibility must be restored here, because a recycled row may have had its
                    // right half hidden by an earlier one-item bind.
                    mContainer.mRightHolder.mRootView.setVisibility(View.VISIBLE);
                    /* 右侧数据 */
                    Product rightItem = mItems.get(1);
                    bindData(rightItem, mContainer.mRightHolder);
                }
            }
        }


        return convertView;
    }

    /**
     * Writes one product into one half. Every view touched in one branch is also set in the other,
     * because a recycled half may still show the previous product's state.
     */
    private void bindData(final Product product, final ViewHolder holder) {
        if (product != null) {

            // Flash-sale products get the flag and the sale labels; other products get the plain
            // labels, and their original price is hidden.
            if (product.isPanicProduct()) {
                // 抢购标识
                holder.mPanicFlagView.setVisibility(View.VISIBLE);
                // 抢购价格-label
                holder.mLabelPriceText.setText(R.string.panic_price_label);
                // 抢购佣金-label
                holder.mLabelCommissionText.setText(R.string.commission_panic_price_label);

                // 删除线价格
                if (product.originalPrice != null) {
                    holder.mOriginalPriceText.setVisibility(View.VISIBLE);
                    // For example, an original price of 199 is shown as "￥199" and struck through
                    // by the flags set in ViewHolder.
                    holder.mOriginalPriceText.setText(
                            String.format(PRICE_FORMAT, product.originalPrice));
                } else {
                    holder.mOriginalPriceText.setVisibility(View.GONE);
                }
            } else {
                holder.mOriginalPriceText.setVisibility(View.GONE);
                // 隐藏抢购标识
                holder.mPanicFlagView.setVisibility(View.GONE);
                // 价格-label
                holder.mLabelPriceText.setText(R.string.price_label);
                // 佣金-label
                holder.mLabelCommissionText.setText(R.string.comission_label);
            }

            holder.mNameText.setText(product.goodsName);

            String price = product.getMarketPrice();
            holder.mPriceText.setText(String.valueOf(price));

            // 佣金及佣金hide状态
            holder.mCommissionText.setText(product.getEmpCommissionText());
            // The product decides the commission visibility first.
            holder.mCommissionLayout.setVisibility(product.getCommissionVisibility());

            // The inherited flag is checked after the product's own visibility, so when it is set
            // the commission stays hidden whatever the product says.
            if (isCommissionNotVisible) {
                holder.mCommissionLayout.setVisibility(View.GONE);
            }

            // Hidden by default; only the pre-sale and sold-out cases below show it again.
            holder.mStateImage.setVisibility(View.GONE);
            if (product.isOnSelf()) {
                long serverTime = product.getServerTime();
                long beginTime = product.getSellStartTime();
                long endTime = product.sellEndTime;
                // Server time is advanced by the device time that has passed since it was
                // recorded. For example, server time 1,000,000 ms recorded at elapsed 50,000 ms
                // and read at elapsed 80,000 ms gives 1,030,000 ms.
                long stateTime = serverTime +
                        (SystemClock.elapsedRealtime() - product.lastElapsedRealtime);
                //判断是否开始抢购与是否结束
                if (product.isAvailable()) {
                    // Before the sale starts, the pre-sale image is shown only when the product
                    // allows a state display. With a begin time of 1,060,000 ms and the state time
                    // above, a 30,000 ms countdown starts.
                    if (stateTime < beginTime && product.isStateShow) {
                        holder.mStateImage.setVisibility(View.VISIBLE);
                        holder.mStateImage.setImageResource(R.mipmap.ic_state_pre_sold);
                        // saleState records which countdown was started for this product, so
                        // rebinding the same product while scrolling does not start a second timer
                        // for the same phase.
                        if (product.saleState != 0) {
                            product.saleState = 0;
                            startTimer(beginTime - stateTime);
                        }
                    } else if (stateTime >= beginTime && stateTime < endTime) {
                        if (product.saleState != 1) {
                            product.saleState = 1;
                            startTimer(endTime - stateTime);
                        }
                    }
                } else if (product.isOnSale() && product.isStateShow) {
                    holder.mStateImage.setVisibility(View.VISIBLE);
                    holder.mStateImage.setImageResource(R.mipmap.ic_state_sold_out);
                }
            }

            String imgUrl = null;
            // Only the first video address is looked at, and only to decide whether the card
            // counts as a video.
            if (product.videoUrl != null && product.videoUrl.length > 0) {
                imgUrl = product.videoUrl[0];
            }

            // The old images are cleared and the play button is shown again before the new load,
            // so a recycled half does not briefly show the last product.
            holder.mPlayButton.setImageBitmap(null);
            holder.mPlayButton.setVisibility(View.VISIBLE);
            holder.mProductImage.setImageBitmap(null);
            // 有视频地址时按视频显示
            boolean isVideo = false;
            if (!TextUtils.isEmpty(imgUrl)) {
                isVideo = true;
            }
            // The image loaded is always the product's middle image; isVideo is passed on with the
            // play button and video icon views.
            imgUrl = product.getMiddleImageUrl();
            ApplicationDelegate.displayBigImage(imgUrl,
                    holder.mProductImage,
                    holder.mPlayButton,
                    holder.mVideoIcon,
                    isVideo);

            // A new listener is made on each bind and captures this product, so a recycled half
            // reports the product it was last bound to.
            holder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mProductClickListener != null) {
                        mProductClickListener.onTwinsProductClick(product, cateType);
                    }
                }
            });
        }
    }

    /**
     * Groups the holders for the two halves. The constructor stores itself as the row's tag, which
     * getView checks on reuse.
     */
    private static class ViewHolderContainer {
        private ViewHolder mLeftHolder;
        private ViewHolder mRightHolder;

        public ViewHolderContainer(View convertView) {
            View leftView = convertView.findViewById(R.id.layout_product_left);
            View rightView = convertView.findViewById(R.id.layout_product_right);

            mLeftHolder = new ViewHolder(leftView);
            mRightHolder = new ViewHolder(rightView);

            convertView.setTag(this);
        }
    }

    /**
     * Views of one half of the row, looked up once per inflated row.
     */
    private static class ViewHolder {
        private View mRootView;
        /** 抢购标识 */
        private View mPanicFlagView;
        /** 商品图片 */
        private ImageView mProductImage;
        /** 商品名称 */
        private TextView mNameText;
        /** 商品价格-label */
        private TextView mLabelPriceText;
        /** 商品价格 */
        private TextView mPriceText;
        /** 商品状态 */
        private ImageView mStateImage;
        /** 播放按钮 */
        private ImageView mPlayButton;
        /** 图片或视频显示 */
        private View mVideoIcon;

        /** 佣金-label */
        private TextView mLabelCommissionText;

        /** 佣金 */
        private TextView mCommissionText;
        /** 佣金容器 */
        private View mCommissionLayout;
        /** 删除线-原价 */
        private TextView mOriginalPriceText;

        public ViewHolder(View view) {
            this.mRootView = view;

            mPanicFlagView = view.findViewById(R.id.tv_panic_flag);
            mNameText = (TextView) view.findViewById(R.id.tv_name);
            mLabelPriceText = (TextView) view.findViewById(R.id.tvLabelPrice);
            mPriceText = (TextView) view.findViewById(R.id.tv_price);
            mProductImage = (ImageView) view.findViewById(R.id.iv_product);
            mStateImage = (ImageView) view.findViewById(R.id.iv_state);
            mPlayButton = (ImageView) view.findViewById(R.id.iv_play);
            mVideoIcon = view.findViewById(R.id.iv_video);
            // 佣金-label
            mLabelCommissionText = (TextView) view.findViewById(R.id.tvLabelCommision);

            mCommissionText = (TextView) view.findViewById(R.id.tv_commission);
            mCommissionLayout = view.findViewById(R.id.ll_commission);
            // 删除线-原价
            mOriginalPriceText = (TextView) view.findViewById(R.id.tv_original_price);
            // 原价加删除线
            mOriginalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                    | Paint.ANTI_ALIAS_FLAG);


            Context context = view.getContext();
            int horizontalPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.image_list_horizontal_margin);
            // Each card takes half of the screen width minus the side margins, and its image is
            // 6:5 tall. For example, width 1080 and margin 24 give (1080 - 48) / 2 = 516, and
            // height 516 * 6 / 5 = 619 after integer division.
            int width = (ApplicationDelegate.getInstance().getDisplayWidth()
                    - horizontalPadding * 2) / 2;
            int height = width * 6 / 5;

            RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mProductImage.getLayoutParams();
            // Without existing layout params, new ones get both sizes; otherwise only the height
            // is changed and the layout's own width rule is kept.
            if (params == null) {
                params =
                        new RelativeLayout.LayoutParams(width, height);
                mProductImage.setLayoutParams(params);
            } else {
                params.height = height;
            }
        }
    }

    /**
     * Counts down the given number of milliseconds with a tick each second.
     */
    @Override
    protected void startTimer(long duration) {
        CountDownTimer timer = new CountDownTimer(duration, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The listener is read on each callback, so one set or cleared after the timer
                // starts still applies.
                if (mTimerListener != null) {
                    mTimerListener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (mTimerListener != null) {
                    mTimerListener.onFinish();
                }
            }
        };
        timer.start();
    }


}
