/*
 * Binds one promotion item to a single page view that shows a product image, an optional title and
 * a play indicator, and forwards taps on the page to a promote listener. The view holder is built
 * on first inflation and kept as the view's tag, so recycled views skip the id lookups. The title
 * flag and the listener should be set before getView runs, as RecommendationPresenter does when it
 * builds one of these for each item.
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.listener.OnPromoteListener;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;

public class RecommendationPagePresenter implements CardPresenter {

    /**
     * Defaults to true. When false, getView hides the title with GONE, so the title takes no space
     * in the layout.
     */
    private boolean isTitleVisible = true;

    private PromotionItem mItem;
    private ViewHolder mHolder;
    private OnPromoteListener mPromoteListener;

    public RecommendationPagePresenter(PromotionItem item) {
        this.mItem = item;
    }

    public void setTitleVisible(boolean isVisible) {
        isTitleVisible = isVisible;
    }

    public void setPromoteListener(OnPromoteListener promoteListener) {
        this.mPromoteListener = promoteListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.page_recommendation, parent, false);
            mHolder.mProductImage = (ImageView) convertView.findViewById(R.id.iv_product);
            mHolder.mTitleText = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.mPlayButton = (ImageView) convertView.findViewById(R.id.iv_play);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        if (mItem != null) {
            if (isTitleVisible) {
                mHolder.mTitleText.setText(mItem.name);
                mHolder.mTitleText.setVisibility(View.VISIBLE);
            } else {
                mHolder.mTitleText.setVisibility(View.GONE);
            }
            // A non-empty imgUrl made only of digits is parsed as a drawable resource id and shown
            // directly, with the play button hidden; the digits must fit an int, because parseInt
            // throws otherwise. Any other value goes to displayBigImage with the play button
            // visible.
            if (!TextUtils.isEmpty(mItem.imgUrl) && TextUtils.isDigitsOnly(mItem.imgUrl)) {
                mHolder.mProductImage.setImageResource(Integer.parseInt(mItem.imgUrl));
                mHolder.mPlayButton.setVisibility(View.GONE);
            } else {
                mHolder.mPlayButton.setVisibility(View.VISIBLE);
                ApplicationDelegate.displayBigImage(mItem.imgUrl, mHolder.mProductImage, mHolder.mPlayButton, false);
            }

            // The listener field is read when the tap happens, not when the view is bound, so a
            // listener set after binding still receives the item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPromoteListener != null) {
                        mPromoteListener.onPromote(mItem);
                    }
                }
            });
        }

        return convertView;
    }

    private static class ViewHolder {
        private ImageView mProductImage;
        private TextView mTitleText;
        private ImageView mPlayButton;
    }
}
