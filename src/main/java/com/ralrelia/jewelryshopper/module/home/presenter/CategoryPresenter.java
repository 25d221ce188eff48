/*
 * Renders one category cell of a tag grid for a FilterItem and opens a product search when it is
 * tapped. A static table maps the trimmed category style to an analytics event name. The click
 * logs that event when the style is known, sets goodsAmount to 1 on the item, sends the
 * main-category event and enters ProductSearchFragment with the string "2" and the item.
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.event.MobEventUtils;
import com.ralrelia.jewelryshopper.model.FilterItem;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductSearchFragment;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class CategoryPresenter implements CardPresenter {

    /**
     * Static and filled once at class load; styles not listed here simply log no event from this
     * table.
     */
    private static HashMap<String, String> mClickEventNameMap = new HashMap<>();

    static {
        mClickEventNameMap.clear();
        mClickEventNameMap.put("手镯", "classification_shouz");
        mClickEventNameMap.put("挂件", "classification_guaj");
        mClickEventNameMap.put("手链", "classification_shoul");
        mClickEventNameMap.put("项链", "classification_xiangl");
        mClickEventNameMap.put("戒指", "classification_jiez");
        mClickEventNameMap.put("耳饰", "classification_ers");
        mClickEventNameMap.put("摆玩件", "classification_baiwj");
        mClickEventNameMap.put("高端", "classification_gaod");
    }

    private FilterItem mItem;

    public CategoryPresenter(FilterItem item) {
        mItem = item;
    }

    public static class ViewHolder{
        ImageView mIconImage;
        TextView mLabelText;
        ImageView mNewImage;
    }

    @Override
    public View getView(int position, View view, final ViewGroup parentView, LayoutInflater inflater) {
        final ViewHolder mHolder;

        if (view == null) {
            mHolder = new ViewHolder();
            // Inflated with no parent, so layout params from the item's root XML are not applied;
            // the minimum height below sets the size.
            view = inflater.inflate(R.layout.grid_item_tag, null, false);
            mHolder.mIconImage = (ImageView) view.findViewById(R.id.iv_icon);
            mHolder.mLabelText = (TextView) view.findViewById(R.id.tv_label);
            mHolder.mNewImage = (ImageView) view.findViewById(R.id.iv_new);
            int num = inflater.getContext().getResources().getInteger(R.integer.tag_grid_size);
            // Each cell is at least the display width divided by the configured grid size, e.g.
            // 1080 px with a size of 4 gives 270 px.
            view.setMinimumHeight(ApplicationDelegate.getInstance().getDisplayWidth() / num);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        // With a null item the view is returned unbound and without a click listener.
        if (mItem != null) {
            // An empty name clears whatever label a recycled view last showed.
            if (!TextUtils.isEmpty(mItem.showName)) {
                mHolder.mLabelText.setText(mItem.showName);
            } else {
                mHolder.mLabelText.setText("");
            }
            Glide.with(parentView.getContext()).load(mItem.imgUrl).into(mHolder.mIconImage);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterItem.SubFilter[] data = mItem.child;
                    // style must be non-null here because it is trimmed before the lookup;
                    // trimming lets padded values match the table keys.
                    if (mClickEventNameMap.containsKey(mItem.style.trim())) {
                        MobclickAgent.onEvent(v.getContext(), mClickEventNameMap.get(mItem.style.trim()));
                    }
                    // Written on the item itself before it is passed on, so the search screen
                    // receives the updated value.
                    mItem.goodsAmount = 1;
                    MobEventUtils.sendMainCategoryEvent(parentView.getContext(), mItem.showName);
                    ProductSearchFragment.enter(parentView.getContext(), "2", mItem);
                }
            });
        }
        return view;
    }
}
