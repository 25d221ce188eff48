/*
 * Renders one list row that shows up to two products side by side, using the first two entries of
 * its product list as the left and right cells. getView reuses the view-holder pair stored in the
 * view's tag, or inflates a fresh layout, and then calls bindData for each cell. bindData fills in
 * the name, price, commission, a pre-sale or sold-out badge and the image, and wires clicks to the
 * click listener along with the stored category type. When a product's estimated current time
 * first enters the pre-sale or selling window, a countdown timer is started, and its ticks and
 * finish go to the timer listener. The commission flag and category type only take effect for
 * binds made after they are set.
 */
package com.ralrelia.jewelryshopper.presenter;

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
import com.ralrelia.jewelryshopper.listener.OnTwinsProductClickListener;
import com.ralrelia.jewelryshopper.listener.TimerListener;
import com.ralrelia.jewelryshopper.model.Product;

import java.util.ArrayList;
import java.util.List;

public class TwinsProductPresenter implements MultiCardPresenter {

    /**
     * Products for this row; only indices 0 and 1 are read when binding, and any further entries
     * are ignored.
     */
    protected List<Product> mItems;

    protected OnTwinsProductClickListener mProductClickListener;

    /**
     * Holder pair of the view bound most recently; it is reassigned on every getView call.
     */
    private ViewHolderContainer mContainer;

    protected TimerListener mTimerListener;

    protected int cateType;

    /**
     * When true, bindData hides the commission block whatever visibility the product reports.
     */
    protected boolean isCommissionNotVisible;

    public TwinsProductPresenter(List<Product> items) {
        this.mItems = items;
    }

    public void setOnTwinsProductClickListener(OnTwinsProductClickListener listener) {
        mProductClickListener = listener;
    }

    public void setTimerListener(TimerListener listener) {
        mTimerListener = listener;
    }

    /**
     * Passing true hides the commission block on every later bind and overrides the product's own
     * visibility.
     */
    public void setCommissionNotVisible(boolean isCommissionVisible) {
        this.isCommissionNotVisible = isCommissionVisible;
    }

    /**
     * Creates the list on first use, so a presenter built with a null list can still collect
     * products.
     */
    public void addProduct(Product product) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        mItems.add(product);
    }

    /**
     * True for an odd count, e.g. 3 products gives 3 % 2 == 1; a null list counts as not odd.
     */
    public boolean isOdd() {
        return mItems != null ? mItems.size() % 2 == 1 : false;
    }

    public void setCateType(int cateType) {
        this.cateType = cateType;
    }

    @Override
    public int getViewType() {
        // Fixed view-type id that the adapter uses to decide which recycled views can be passed
        // back to this row.
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            mContainer = new ViewHolderContainer(convertView);
        } else {
            // A recycled view whose tag is not a ViewHolderContainer has a different layout, so a
            // fresh view is inflated instead of reusing it.
            Object object = convertView.getTag();
            if (object instanceof ViewHolderContainer) {
                mContainer = (ViewHolderContainer) object;
            } else {
                convertView = inflater.inflate(getLayoutId(), parent, false);
                mContainer = new ViewHolderContainer(convertView);
            }
        }

        if (mItems != null && mItems.size() > 0) {
            Product leftItem = mItems.get(0);
            // A null first product leaves the whole row unbound, the right cell included.
            if (leftItem != null) {
                bindData(leftItem, mContainer.mLeftHolder, inflater.getContext());
                // With one product the right cell is made INVISIBLE rather than GONE, so it keeps
                // its layout space.
                if (mItems.size() <= 1) {
                    mContainer.mRightHolder.mRootView.setVisibility(View.INVISIBLE);
                } else {
                    // Visibility is set again here because a recycled view may still have its
                    // right cell hidden from an earlier one-product row.
                    mContainer.mRightHolder.mRootView.setVisibility(View.VISIBLE);
                    Product rightItem = mItems.get(1);
                    bindData(rightItem, mContainer.mRightHolder, inflater.getContext());
                }
            }
        }
        return convertView;
    }

    protected void bindData(final Product product, ViewHolder holder, Context context) {
        if (product == null) {
            return;
        }

        holder.mNameText.setText(product.goodsName);
        String price = product.getMarketPrice();
        holder.mPriceText.setText(String.valueOf(price));

        holder.mCommissionText.setText(product.getEmpCommissionText());
        // The product decides commission visibility first; the presenter flag can only force it to
        // GONE and never shows it.
        holder.mCommissionLayout.setVisibility(product.getCommissionVisibility());
        if (isCommissionNotVisible) {
            holder.mCommissionLayout.setVisibility(View.GONE);
        }

        // The badge starts hidden, so a recycled cell does not keep a badge from the product it
        // showed before.
        holder.mStateImage.setVisibility(View.GONE);
        if (product.isOnSelf()) {
            long serverTime = product.getServerTime();
            long startTime = product.getSellStartTime();
            long endTime = product.sellEndTime;

            // Estimates the current server time by adding the device time elapsed since the
            // product was stamped, e.g. serverTime 1,000,000 plus 5,000 ms elapsed gives
            // 1,005,000. This relies on lastElapsedRealtime being set when the data arrived.
            long realTime = serverTime + (SystemClock.elapsedRealtime() - product.lastElapsedRealtime);

            if (product.isAvailable()) {
                if (realTime < startTime && product.isStateShow) {
                    holder.mStateImage.setVisibility(View.VISIBLE);
                    holder.mStateImage.setImageResource(R.mipmap.ic_state_pre_sold);
                    // saleState stops a timer from restarting on every rebind: the countdown to
                    // the start time begins only when the product first enters pre-sale state 0.
                    if (product.saleState != 0) {
                        product.saleState = 0;
                        startTimer(startTime - realTime);
                    }
                } else if (realTime >= startTime && realTime < endTime) {
                    // Likewise, the countdown to the end time starts once, on entering selling
                    // state 1, e.g. endTime 2,000,000 and realTime 1,500,000 give a 500,000 ms
                    // timer.
                    if (product.saleState != 1) {
                        product.saleState = 1;
                        startTimer(endTime - realTime);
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

        // Both image views are cleared before loading, so a recycled cell does not keep showing
        // the previous product's picture.
        holder.mPlayButton.setImageBitmap(null);
        holder.mPlayButton.setVisibility(View.VISIBLE);
        holder.mProductImage.setImageBitmap(null);
        // a non-empty first video url marks the product as a video
        boolean isVideo = false;
        if (!TextUtils.isEmpty(imgUrl)) {
            isVideo = true;
        }
        // The video url only decides isVideo; the image that is loaded is always the product's
        // middle image url.
        imgUrl = product.getMiddleImageUrl();

        ApplicationDelegate.displayBigImage(imgUrl, holder.mProductImage, holder.mPlayButton, holder.mVideoIcon, isVideo);

        // The listener is replaced on every bind, so a recycled cell reports the product it
        // currently shows.
        holder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, product);
            }
        });
    }

    /**
     * Clicks are dropped when no listener is set; subclasses can override this to handle clicks
     * another way.
     */
    protected void onItemClick(View view, Product product) {
        if (mProductClickListener != null) {
            mProductClickListener.onTwinsProductClick(product, cateType);
        }
    }

    /**
     * The timer is not stored; it ticks every second and reports each tick and its finish to
     * whatever mTimerListener is set at that moment.
     */
    protected void startTimer(long time) {
        CountDownTimer timer = new CountDownTimer(time, 1000) {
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
     * Subclasses can override this to use another layout, which must contain the left and right
     * product views and every id looked up in ViewHolder.
     */
    protected int getLayoutId() {
        return R.layout.list_item_twins_product;
    }

    /**
     * Pairs the two cell holders and stores itself as the root view's tag, which is how getView
     * recognises a reusable view.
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

    public static class ViewHolder {
        private View mRootView;
        private TextView mNameText;
        private TextView mPriceText;
        private ImageView mProductImage;
        private ImageView mStateImage;
        private ImageView mPlayButton;
        private View mVideoIcon;
        private TextView mCommissionText;
        private View mCommissionLayout;
        public TextView mProductFlagText;
        public ViewHolder(View view) {
            mRootView = view;

            mNameText = (TextView) view.findViewById(R.id.tv_name);
            mPriceText = (TextView) view.findViewById(R.id.tv_price);
            mProductImage = (ImageView) view.findViewById(R.id.iv_product);
            mStateImage = (ImageView) view.findViewById(R.id.iv_state);
            mPlayButton = (ImageView) view.findViewById(R.id.iv_play);
            mVideoIcon = view.findViewById(R.id.iv_video);
            mCommissionText = (TextView) view.findViewById(R.id.tv_commission);
            mCommissionLayout = view.findViewById(R.id.ll_commission);
            mProductFlagText = (TextView) view.findViewById(R.id.tv_panic_flag);

            Context context = view.getContext();
            int horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.image_list_horizontal_margin);
            // Each image is half the screen width after removing the horizontal margin on both
            // sides, with a 6:5 height, e.g. width 1080 and margin 20 give (1080 - 40) / 2 = 520
            // wide and 520 * 6 / 5 = 624 tall.
            int width = (ApplicationDelegate.getInstance().getDisplayWidth() - horizontalMargin * 2) / 2;
            int height = width * 6 / 5;
            // The cast requires the image's parent to be a RelativeLayout; other layout params
            // would throw ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProductImage.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(width, height);
                mProductImage.setLayoutParams(params);
            } else {
                // When the layout already supplies params, only the height is changed and the
                // layout's own width rule is kept.
                params.height = height;
            }
        }
    }
}
