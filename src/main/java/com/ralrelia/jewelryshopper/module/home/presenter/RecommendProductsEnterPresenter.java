/*
 * Shows one tappable image card that opens a recommended-products web page. getView inflates or
 * reuses the card and loads trainHomePageUrl as a local resource id when it is all digits, or
 * otherwise through the universal image loader. On a tap, the listener builds a PromotionItem
 * whose page address is formatted from a string resource with a base address and the current
 * user's id and mid, then opens it through RecommonedEnterWebFragment.
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.RecommonedEnterWebFragment;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.model.RecommendProductsEnter;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.presenter.MultiCardPresenter;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 推荐商品集合专场 入口presenter
 */
public class RecommendProductsEnterPresenter implements MultiCardPresenter {
    private RecommendProductsEnter mActvityEnter;
    private ViewHolder mHolder;

    public RecommendProductsEnterPresenter(Context context, RecommendProductsEnter enter) {
        this.mActvityEnter = enter;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            mHolder = new ViewHolder(convertView);
        }else {
            // The holder stored itself as the tag in its constructor, which this lookup relies on.
            mHolder = (ViewHolder) convertView.getTag();
        }

        // The same listener is attached on every bind; it reads the enter data at tap time.
        convertView.setOnClickListener(mRootViewListener);

        // 纯数字时作为本地资源id显示，否则按网络地址加载
        if (!TextUtils.isEmpty(mActvityEnter.trainHomePageUrl)
                && TextUtils.isDigitsOnly(mActvityEnter.trainHomePageUrl)) {
            // An all-digit value such as "123" is parsed to 123 and used as a drawable resource id
            // instead of being loaded as an address.
            mHolder.ivImage.setImageResource(Integer.parseInt(mActvityEnter.trainHomePageUrl));
        } else {
            // Any other value, including an empty one, is given to the image loader as an address.
            ImageLoader.getInstance().displayImage(mActvityEnter.trainHomePageUrl, mHolder.ivImage);
        }

        return convertView;
    }


    /**
     * Builds the page to open on each tap, so the current user is read at tap time.
     */
    private View.OnClickListener mRootViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PromotionItem pt = new PromotionItem();
            pt.name = "";
            pt.imgUrl = mActvityEnter.trainHomePageUrl;
            User user = ApplicationDelegate.getInstance().getUser();
            // The format string receives the base address, the user id and the mid, in that order.
            pt.H5url = String.format(
                    v.getResources().getString(R.string.format_lesson_product_recommoned),
                    "https://www.shop.example", user.userId, user.mid);

            RecommonedEnterWebFragment.enter(v.getContext(), pt);
        }
    };

    private int getLayoutId() {
        return R.layout.page_activity_enter;
    }

    @Override
    public int getViewType() {
        // Every card from this presenter reports the same fixed view type.
        return 11;
    }

    private static class ViewHolder {
        ImageView ivImage;

        public ViewHolder(View convertView) {
            ivImage = (ImageView) convertView.findViewById(R.id.iv_activity_enter);
            // Storing the holder as the tag lets getView reuse it when the view is recycled.
            convertView.setTag(this);
        }


    }
}
