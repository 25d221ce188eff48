/*
 * Renders one grid cell for a single flash-sale product: name, price, commission, struck-through
 * original price, sale-state image and product image. It extends ProductPresenter, keeping the
 * inherited timer and root-click listener fields and the constructor's product, but has its own
 * getView, binding, timer and holder, which add the original-price view. getView inflates or
 * reuses the cell and bindData fills it; an on-shelf, available product starts a one-second
 * countdown to the next sale boundary, reported to the timer listener.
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

/**
 * 抢购商品presenter，
 * 未设置mRootViewListener时不处理rootview的click事件
 */
public class PanicProductPresenter extends ProductPresenter {

    /** 价格格式 */
    private static final String PRICE_FORMAT = "￥%s";

    public PanicProductPresenter(Product product) {
        super(product);
    }

    @Override
    protected int getLayoutId() {
        // A flash-sale cell layout, which also holds the original-price view.
        return R.layout.grid_item_panic_product;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent,
            LayoutInflater inflater) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // On reuse, the tag is expected to be the holder stored when the cell was first
            // inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        // The position is ignored; the cell always shows the product passed to the constructor.
        bindData(mProduct, holder, inflater.getContext());

        return convertView;
    }

    private void bindData(Product product, ViewHolder holder, Context context) {
        if (product != null) {
            // 商品名称
            holder.mNameText.setText(product.goodsName);
            String price = product.getMarketPrice();
            holder.mPriceText.setText(String.valueOf(price));
            holder.mCommissionText.setText(product.getEmpCommissionText());
            holder.mCommissionLayout.setVisibility(product.getCommissionVisibility());

            holder.mStateImage.setVisibility(View.GONE);

            // 删除线价格
            if (product.originalPrice != null){
                // For example, an original price of 88 is shown as "￥88".
                holder.mOriginalPriceText.setText(String.format(PRICE_FORMAT,
                        product.originalPrice));
            } else {
                // The text is cleared so a recycled cell does not keep the last product's original
                // price; the view itself stays visible.
                holder.mOriginalPriceText.setText(null);
            }

            if (product.isOnSelf()) {
                long serverTime = product.getServerTime();
                long beginTime = product.getSellStartTime();
                long endTime = product.sellEndTime;
                // Server time moved forward by the device time passed since it was recorded. For
                // example, 500,000 ms recorded at elapsed 10,000 ms and read at elapsed 15,000 ms
                // gives 505,000 ms.
                long stateTime = serverTime +
                        (SystemClock.elapsedRealtime() - product.lastElapsedRealtime);
                //判断是否开始抢购与是否结束
                if (product.isAvailable()) {
                    if (stateTime < beginTime && product.isStateShow) {
                        holder.mStateImage.setVisibility(View.VISIBLE);
                        holder.mStateImage.setImageResource(R.mipmap.ic_state_pre_sold);
                        // saleState keeps rebinding from starting another timer for a phase
                        // already counted down.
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
            if (product.videoUrl != null && product.videoUrl.length > 0) {
                imgUrl = product.videoUrl[0];
            }

            holder.mPlayButton.setImageBitmap(null);
            holder.mPlayButton.setVisibility(View.VISIBLE);
            holder.mProductImage.setImageBitmap(null);

            // 有视频地址时按视频显示
            boolean isVideo = false;
            // Only the first video address is checked, and only for whether it is non-empty; the
            // image shown is still the middle image.
            if (!TextUtils.isEmpty(imgUrl)) {
                isVideo = true;
            }
            imgUrl = product.getMiddleImageUrl();
            ApplicationDelegate.displayBigImage(imgUrl,
                    holder.mProductImage,
                    holder.mPlayButton,
                    holder.mVideoIcon,
                    isVideo);

            // The product is stored on the root view under R.id.data_product, so one shared click
            // listener can tell which product's cell was tapped.
            holder.mRootView.setTag(R.id.data_product, product);
            if (mRootViewListener != null) {
                holder.mRootView.setOnClickListener(mRootViewListener);
            }
        }
    }

    /**
     * Same countdown as the parent's: one tick per second until the given milliseconds pass, each
     * passed to the timer listener if one is set at that moment.
     */
    private void startTimer(long duration) {
        CountDownTimer timer = new CountDownTimer(duration, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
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

    /**
     * Views of one flash-sale cell, including the original-price view that the base holder lacks.
     */
    private static class ViewHolder {
        private View mRootView;
        /** 商品图片 */
        private ImageView mProductImage;
        /** 商品名称 */
        private TextView mNameText;
        /** 商品价格 */
        private TextView mPriceText;
        /** 商品状态 */
        private ImageView mStateImage;
        /** 播放按钮 */
        private ImageView mPlayButton;
        /** 图片或视频显示 */
        private View mVideoIcon;

        /** 佣金 */
        private TextView mCommissionText;
        /** 佣金容器 */
        private View mCommissionLayout;
        /** 删除线-原价 */
        private TextView mOriginalPriceText;

        public ViewHolder(View view) {
            this.mRootView = view;
            mNameText = (TextView) view.findViewById(R.id.tv_name);


            mPriceText = (TextView) view.findViewById(R.id.tv_price);
            mProductImage = (ImageView) view.findViewById(R.id.iv_product);
            mStateImage = (ImageView) view.findViewById(R.id.iv_state);
            mPlayButton = (ImageView) view.findViewById(R.id.iv_play);
            mVideoIcon = view.findViewById(R.id.iv_video);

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
            // The image is half of the screen width minus both side margins, and 6:5 tall; a 720
            // px screen with 16 px margins gives width 344 and height 412.
            int width = (ApplicationDelegate.getInstance().getDisplayWidth()
                    - horizontalPadding * 2) / 2;
            int height = width * 6 / 5;

            RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mProductImage.getLayoutParams();
            // Existing params keep their width and only get the computed height.
            if (params == null) {
                params =
                        new RelativeLayout.LayoutParams(width, height);
                mProductImage.setLayoutParams(params);
            } else {
                params.height = height;
            }
        }
    }

}
