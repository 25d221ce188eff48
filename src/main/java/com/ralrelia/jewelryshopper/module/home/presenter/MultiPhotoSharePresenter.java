/*
 * Renders one selectable thumbnail in a multi-image share grid and toggles its selection on tap.
 * getView inflates the cell once, sets its height from the screen width and the configured column
 * count, and caches the image, selector and video-flag views in a ViewHolder tag. Each bind loads
 * the thumbnail, shows the video flag for type 1 and draws the selector from the item's isSelected
 * flag; a tap flips that flag and reports it to the optional OnSelectListener.
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.listener.OnSelectListener;
import com.ralrelia.jewelryshopper.model.MediaObject;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏分享图片(多图)
 * @描述 MultiPhotoShare
 */
public class MultiPhotoSharePresenter implements CardPresenter {

    private ViewHolder mHolder;

    private MediaObject mItem;
    /**
     * Optional; while it is null, taps still flip the selection but nobody is notified.
     */
    private OnSelectListener mListener;

    /**
     * @描述 MultiPhotoShare
     * @param item
     */
    public MultiPhotoSharePresenter(MediaObject item) {
        this.mItem = item;
    }

    public void setOnSelectListener(OnSelectListener listener){
        mListener = listener;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent, final LayoutInflater inflater) {
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_item_multi_photo_share, null, false);
            mHolder.mProductImage = (ImageView) convertView.findViewById(R.id.iv_product);
            mHolder.mSelectorBox = (ImageView)convertView.findViewById(R.id.cb_selector);
            mHolder.mVideoFlagImage = (View)convertView.findViewById(R.id.iv_video_flag);

            // 适配GridView的宽度
            int columnCount = inflater.getContext().getResources().getInteger(R.integer.share_grid_size);
            Context context = inflater.getContext();
            int padding = context.getResources().getDimensionPixelSize(R.dimen.common_horizontal_margin);
            int space = context.getResources().getDimensionPixelSize(R.dimen.multi_share_item_space);
            // Cell height: display width minus the margin on both sides and the column gaps, split
            // with integer division; e.g. width 1080, margin 30, gap 8 and 4 columns gives (1080 -
            // 60 - 24) / 4 = 249. Only the height is set; the width comes from the layout.
            int imageWidth = (ApplicationDelegate.getInstance().getDisplayWidth() - 2 * padding - (columnCount - 1) * space) / columnCount;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHolder.mProductImage.getLayoutParams();
            layoutParams.height = imageWidth;

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        if (mItem != null) {

            mHolder.mVideoFlagImage.setVisibility(mItem.type == 1 ? View.VISIBLE : View.GONE);

            String imageUrl = mItem.imageUrl;
            String url = imageUrl;
            ImageLoader.getInstance().displayImage(url, mHolder.mProductImage);
            // The selector icon is set only here, so after a tap it shows the new state once the
            // cell is bound again.
            mHolder.mSelectorBox.setImageResource(mItem.isSelected ? R.mipmap.ic_product_selected : R.mipmap.ic_product_unselected);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //设置选中或非选中状态
                    mItem.isSelected = !mItem.isSelected;
                    if(mListener != null){
                        mListener.onSelect(mItem, mItem.isSelected);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * ViewHolder View缓冲器
     */
    public static class ViewHolder {
        public ImageView mProductImage;
        private ImageView mSelectorBox;
        View mVideoFlagImage;
    }

}
