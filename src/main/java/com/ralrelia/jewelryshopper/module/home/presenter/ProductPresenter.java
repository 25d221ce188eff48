/*
 * Base presenter for a single product card in a grid: name, price, commission, sale-state image
 * and product image. getView inflates the layout from getLayoutId or reuses the holder in
 * convertView's tag, then bindData writes the constructor's product into it. For an on-shelf,
 * available product it compares a clock-corrected time with the sale window and starts a
 * one-second countdown reported to mTimerListener. The root view carries the product as a tag and
 * gets the shared click listener, and subclasses can change the layout or reuse the protected
 * listener fields.
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.content.Context;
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
import com.ralrelia.jewelryshopper.listener.TimerListener;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;

/**
 * 商品presenter 单独的商品
 */
public class ProductPresenter implements CardPresenter {
    /**
     * Read on each timer callback, so it can be set or cleared after a countdown has begun.
     */
    protected TimerListener mTimerListener;
    protected Product mProduct;
    /**
     * Points to the holder of the most recently bound view only.
     */
    private ViewHolder mHolder;

    /**
     * Shared by all cards; it reads the clicked product from the root view's R.id.data_product
     * tag.
     */
    protected View.OnClickListener mRootViewListener;

    public ProductPresenter(Product product) {
        this.mProduct = product;
    }

    public void setTimerListener(TimerListener listener) {
        mTimerListener = listener;
    }

    /**
     * Attached only during binding, so a listener set later takes effect on the next getView.
     */
    public void setRootViewListener(View.OnClickListener listener) {
        this.mRootViewListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent,
            LayoutInflater inflater) {

        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            mHolder = new ViewHolder(convertView);
            // The holder is stored as the tag so a recycled view is bound without looking up its
            // children again.
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // The position is ignored; the card always shows mProduct.
        bindData(mProduct, mHolder, inflater.getContext());

        return convertView;
    }

    private void bindData(Product product, ViewHolder holder, Context context) {
        if (product != null) {
            holder.mNameText.setText(product.goodsName);

            String price = product.getMarketPrice();
            holder.mPriceText.setText(String.valueOf(price));
            holder.mCommissionText.setText(product.getEmpCommissionText());
            holder.mCommissionLayout.setVisibility(product.getCommissionVisibility());

            // Reset on every bind; only the pre-sale and sold-out cases show it.
            holder.mStateImage.setVisibility(View.GONE);
            if (product.isOnSelf()) {
                long serverTime = product.getServerTime();
                long beginTime = product.getSellStartTime();
                long endTime = product.sellEndTime;
                // For example, server time 2,000,000 ms recorded at elapsed 100,000 ms and read at
                // elapsed 104,000 ms gives 2,004,000 ms.
                long stateTime = serverTime +
                                 (SystemClock.elapsedRealtime() - product.lastElapsedRealtime);
                //判断是否开始抢购与是否结束
                if (product.isAvailable()) {
                    if (stateTime < beginTime && product.isStateShow) {
                        holder.mStateImage.setVisibility(View.VISIBLE);
                        holder.mStateImage.setImageResource(R.mipmap.ic_state_pre_sold);
                        // saleState starts at most one countdown per phase for this product,
                        // however often it is rebound.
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

            // Old bitmaps are cleared and the play button shown before the new load, so a recycled
            // card does not show the last product.
            holder.mPlayButton.setImageBitmap(null);
            holder.mPlayButton.setVisibility(View.VISIBLE);
            holder.mProductImage.setImageBitmap(null);

            // 有视频地址时按视频显示
            boolean isVideo = false;
            if (!TextUtils.isEmpty(imgUrl)) {
                isVideo = true;
            }
            // The card always loads the middle image; the video check only sets isVideo.
            imgUrl = product.getMiddleImageUrl();
            ApplicationDelegate.displayBigImage(imgUrl,
                    holder.mProductImage,
                    holder.mPlayButton,
                    holder.mVideoIcon,
                    isVideo);

            // Stored under a resource-id key, so it does not replace the holder kept in the plain
            // tag.
            holder.mRootView.setTag(R.id.data_product, product);
            if (mRootViewListener != null) {
                holder.mRootView.setOnClickListener(mRootViewListener);
            }
        }
    }

    /**
     * Counts down the given milliseconds, ticking each second, with each callback sent to the
     * timer listener current at that moment.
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
     * Subclasses return their own layout here; getView inflates whatever this returns.
     */
    protected int getLayoutId() {
        return R.layout.grid_item_product;
    }

    /**
     * Views of one product card, looked up once per inflated view.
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

            Context context = view.getContext();
            int horizontalPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.image_list_horizontal_margin);
            // Half the screen width minus both side margins, with a 6:5 tall image; width 1080 and
            // margin 30 give 510 by 612.
            int width = (ApplicationDelegate.getInstance().getDisplayWidth()
                         - horizontalPadding * 2) / 2;
            int height = width * 6 / 5;

            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) mProductImage.getLayoutParams();
            // Without params, new ones are made with both sizes; otherwise only the height
            // changes.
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
