/*
 * Presents one tappable image card for an ActivityEnter model in a multi-type list. getView reuses
 * a recycled view through the ViewHolder kept in its tag and shows either a bundled drawable or a
 * remote image. A click records an analytics event, copies the model into a PromotionItem and
 * opens ActivityEnterWebFragment when a web URL is present.
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.ActivityEnter;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.module.home.fragment.ActivityEnterWebFragment;
import com.ralrelia.jewelryshopper.presenter.MultiCardPresenter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class ActivityEnterPresenter implements MultiCardPresenter {

    private ViewHolder mHolder;
    private Context mContext;
    private ActivityEnter mActvityEnter;

    public ActivityEnterPresenter(Context from, ActivityEnter model) {
        mContext = from;
        mActvityEnter = model;
    }

    @Override
    public View getView(int position, View view, ViewGroup parentView, LayoutInflater inflater) {
        if (view == null) {
            view = inflater.inflate(getLayoutId(), parentView, false);
            mHolder = new ViewHolder(view);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        // The listener reads mActvityEnter, so it acts on this presenter's model even when the
        // view was recycled.
        view.setOnClickListener(mRootViewListener);

        // An all-digit imgUrl is used as a local drawable resource id; any other value goes to
        // ImageLoader as an image URL.
        if (!TextUtils.isEmpty(mActvityEnter.imgUrl) && TextUtils.isDigitsOnly(mActvityEnter.imgUrl)) {
            mHolder.ivImage.setImageResource(Integer.parseInt(mActvityEnter.imgUrl));
        } else {
            ImageLoader.getInstance().displayImage(mActvityEnter.imgUrl, mHolder.ivImage);
        }
        return view;
    }

    private int getLayoutId() {
        return R.layout.page_activity_enter;
    }

    private View.OnClickListener mRootViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MobclickAgent.onEvent(view.getContext(), "click_activity_enter");
            PromotionItem item = new PromotionItem();
            item.source = "goods_from_brand";
            item.name = "";
            item.imgUrl = mActvityEnter.imgUrl;
            item.H5url = mActvityEnter.url;
            // Without a web URL the click only records the analytics event.
            if (!TextUtils.isEmpty(item.H5url)) {
                ActivityEnterWebFragment.enter(mContext, item);
            }
        }
    };

    @Override
    public int getViewType() {
        // Type code reported to the list; ClearHistoryPresenter and DailyNewsPresenter report 1.
        return 10;
    }

    private static class ViewHolder {
        ImageView ivImage;

        public ViewHolder(View view) {
            ivImage = (ImageView) view.findViewById(R.id.iv_activity_enter);
            view.setTag(this);
        }
    }
}
