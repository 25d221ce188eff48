/*
 * Renders a row of up to two products side by side in the panic-buying layout. getView reuses or
 * inflates the row, whose tag holds a container with a left and a right holder. The first item
 * fills the left half and the second fills the right half, which turns invisible when only one
 * item exists. bindData fills the text, commission, a struck-through original price, a pre-sale or
 * sold-out badge, the image and a click handler. When a product's computed sale phase changes,
 * startTimer runs a one-second countdown that relays ticks and completion to the timer listener.
 */
package com.ralrelia.jewelryshopper.presenter;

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

import java.util.List;

public class PanicBuyingItemPresenter extends TwinsProductPresenter {

    /**
     * Puts the yuan sign in front of the original price; for example "1999" becomes "￥1999".
     */
    private final static String PRICE_FORMAT = "￥%s";

    public PanicBuyingItemPresenter(List<Product> items) {
        super(items);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_item_panic_twins_product;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent,
                        LayoutInflater inflater) {

        ViewHolderContainer mContainer;

        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            mContainer = new ViewHolderContainer(convertView);

        } else {
            // Only a tag holding this class's container shows that the recycled view has the twin
            // layout; any other tag forces a fresh inflation so the holders match the views.
            Object tmp = convertView.getTag();
            if (tmp instanceof ViewHolderContainer) {
                mContainer = (ViewHolderContainer) tmp;
            } else {
                convertView = inflater.inflate(getLayoutId(), parent, false);
                mContainer = new ViewHolderContainer(convertView);
            }
        }

        // Nothing is bound when mItems is null or empty, so the returned view keeps whatever it
        // last showed.
        if (mItems != null && mItems.size() > 0) {

            Product leftItem = mItems.get(0);
            // When the first item is null, the right half is skipped as well, so a right product
            // is only bound when a left one is.
            if (leftItem != null) {
                bindData(leftItem, mContainer.mLeftHolder, inflater.getContext());

                // bind data for right view
                if (mItems.size() <= 1) {
                    // INVISIBLE, not GONE, keeps the empty right slot's space in the layout.
                    mContainer.mRightHolder.mRootView.setVisibility(View.INVISIBLE);

                } else {
                    mContainer.mRightHolder.mRootView.setVisibility(View.VISIBLE);
                    Product rightItem = mItems.get(1);
                    bindData(rightItem, mContainer.mRightHolder, inflater.getContext());
                }
            }
        }
        return convertView;
    }

    private void bindData(final Product product, ViewHolder holder, Context context) {
        if (product != null) {

            //商品名称
            holder.mNameText.setText(product.goodsName);

            String price = product.getMarketPrice();
            holder.mPriceText.setText(String.valueOf(price));

            holder.mCommissionText.setText(product.getEmpCommissionText());
            holder.mCommissionLayout.setVisibility(product.getCommissionVisibility());

            // Applied after the product's own commission visibility, so this shared flag takes
            // precedence and hides the layout.
            if (isCommissionNotVisible) {
                holder.mCommissionLayout.setVisibility(View.GONE);
            }

            if (product.originalPrice != null) {
                holder.mOriginalPriceText.setText(String.format(PRICE_FORMAT, product.originalPrice));
            } else {
                // Cleared explicitly so that a recycled holder does not keep the previous
                // product's original price.
                holder.mOriginalPriceText.setText("");
            }

            // The badge is hidden first and only the branches below show it again, so a recycled
            // half loses any stale badge.
            holder.mStateImage.setVisibility(View.GONE);
            if (product.isOnSelf()) {
                long serverTime = product.getServerTime();
                long startTime = product.getSellStartTime();
                long endTime = product.sellEndTime;
                // Estimates the current server time as the captured server timestamp plus the
                // monotonic time elapsed since capture. For example, server time 1,000,000 ms
                // captured at elapsed 50,000, with elapsed now at 53,000, gives 1,003,000.
                long realTime = serverTime + (SystemClock.elapsedRealtime() - product.lastElapsedRealtime);

                if (product.isAvailable()) {
                    // saleState records the phase for which a countdown was started (0 for
                    // pre-sale, 1 for selling). Rebinding the same product in the same phase
                    // therefore starts no second timer. The pre-sale badge appears only when
                    // isStateShow is set.
                    if (realTime < startTime && product.isStateShow) {
                        holder.mStateImage.setVisibility(View.VISIBLE);
                        holder.mStateImage.setImageResource(R.mipmap.ic_state_pre_sold);
                        if (product.saleState != 0) {
                            product.saleState = 0;
                            // Counts down to the sale start; for example, a start of 1,010,000
                            // with realTime 1,003,000 gives a 7,000 ms timer.
                            startTimer(startTime - realTime);
                        }
                    } else if (realTime >= startTime && realTime < endTime) {
                        if (product.saleState != 1) {
                            product.saleState = 1;
                            startTimer(endTime - realTime);
                        }
                    }
                } else {
                    // A product that is not available but is still on sale gets the sold-out badge
                    // when state display is enabled.
                    if (product.isOnSale() && product.isStateShow) {
                        holder.mStateImage.setVisibility(View.VISIBLE);
                        holder.mStateImage.setImageResource(R.mipmap.ic_state_sold_out);
                    }
                }
            }

            String imgUrl = null;
            if (product.videoUrl != null && product.videoUrl.length > 0) {
                imgUrl = product.videoUrl[0];
            }

            //产品图片
            holder.mPlayButton.setImageBitmap(null);
            // The previous product's bitmaps are cleared so that a recycled holder starts blank
            // before displayBigImage fills it.
            holder.mPlayButton.setVisibility(View.VISIBLE);
            holder.mProductImage.setImageBitmap(null);

            boolean isVideo = false;
            if (!TextUtils.isEmpty(imgUrl)) {
                isVideo = true;
            }

            // imgUrl is reused here: the picture shown is always the middle-size image. The first
            // video URL only sets isVideo, which is passed along with the play button and video
            // icon views.
            imgUrl = product.getMiddleImageUrl();
            ApplicationDelegate.displayBigImage(imgUrl, holder.mProductImage, holder.mPlayButton, holder.mVideoIcon, isVideo);

            // A new listener on each bind captures the current product, so a recycled half reports
            // the product it now shows.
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

    @Override
    protected void startTimer(long time) {

        // The timer reference is not stored. It ticks every 1000 ms until time runs out, and the
        // listener is checked on every callback rather than once at creation.
        CountDownTimer timer = new CountDownTimer(time, 1000) {

            public void onTick(long millisUntilFinished) {
                if (mTimerListener != null) {
                    mTimerListener.onTick(millisUntilFinished);
                }
            }

            public void onFinish() {
                if (mTimerListener != null) {
                    mTimerListener.onFinish();
                }
            }
        };

        timer.start();
    }


    /**
     * The container is tagged on the whole row, so a single getTag recovers the holders for both
     * halves.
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

    private static class ViewHolder {

        private View mRootView;

        private View mPanicFlagView;

        private TextView mNameText;
        private TextView mPriceText;
        private ImageView mProductImage;

        private ImageView mStateImage;
        private ImageView mPlayButton;
        private View mVideoIcon;

        private TextView mCommissionText;
        private View mCommissionLayout;
        private TextView mOriginalPriceText;

        public ViewHolder(View view) {
            mRootView = view;

            mPanicFlagView = view.findViewById(R.id.tv_panic_flag);

            mNameText = (TextView) view.findViewById(R.id.tv_name);
            mPriceText = (TextView) view.findViewById(R.id.tv_price);
            mProductImage = (ImageView) view.findViewById(R.id.iv_product);

            mStateImage = (ImageView) view.findViewById(R.id.iv_state);
            mPlayButton = (ImageView) view.findViewById(R.id.iv_play);
            mVideoIcon = view.findViewById(R.id.iv_video);

            mCommissionText = (TextView) view.findViewById(R.id.tv_commission);
            mCommissionLayout = view.findViewById(R.id.ll_commission);
            mOriginalPriceText = (TextView) view.findViewById(R.id.tv_original_price);
            // Draws the original price with anti-aliasing and a strike-through; setFlags replaces
            // any flags the paint already had.
            mOriginalPriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

            Context context = view.getContext();
            int margin = context.getResources().getDimensionPixelSize(R.dimen.image_list_horizontal_margin);
            // Each image takes half of the screen width left after both outer margins, and its
            // height is 6/5 of that width. For example, a 1080 px screen with a 30 px margin gives
            // (1080-60)/2 = 510 px wide and 612 px high.
            int imageWidth = (ApplicationDelegate.getInstance().getDisplayWidth() - margin * 2) / 2;
            int imageHeight = imageWidth * 6 / 5;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProductImage.getLayoutParams();
            // Without existing layout params both dimensions are set; otherwise only the height
            // changes and the width stays as the layout declares it.
            if (params == null) {
                params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                mProductImage.setLayoutParams(params);
            } else {
                params.height = imageHeight;
            }
        }
    }
}
