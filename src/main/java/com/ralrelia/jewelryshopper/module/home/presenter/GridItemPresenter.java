/*
 * Binds one media item (image or video) into a square grid cell and opens a video player or an
 * image gallery on tap. getView inflates and sizes the cell once, caches its three image views in
 * a ViewHolder stored as the view's tag, then on every call loads the item's image and rebinds the
 * click listener. The presenter holds one item plus the count of video entries, which it subtracts
 * from the list position to get a gallery index.
 */
package com.ralrelia.jewelryshopper.module.home.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.GalleryActivity;
import com.ralrelia.jewelryshopper.model.MediaObject;
import com.ralrelia.jewelryshopper.module.home.fragment.VideoPlayerFragment;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

/**
 * Grid Item Presenter
 *
 */
public class GridItemPresenter implements CardPresenter {

    private ViewHolder mHolder;
    private MediaObject mItem;
    /**
     * Number of video entries placed ahead of the images in the grid; tapping an image opens the
     * gallery at position minus this count.
     */
    private int mVideoSize;

    /**
     * Constructor: GridItemPresenter 构造函数
     *
     * @param item
     */
    public GridItemPresenter(MediaObject item, int videoSize) {
        this.mItem = item;
        this.mVideoSize = videoSize;
    }

    /**
     * Function: getView 获取视图
     *
     * @see com.ralrelia.jewelryshopper.presenter.CardPresenter#getView(int, android.view.View,
     * android.view.ViewGroup, android.view.LayoutInflater)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent, final LayoutInflater inflater) {
        // Sizing happens only for a freshly inflated cell; a recycled view keeps the size it was
        // given here.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_item_product_detail, null, false);
            mHolder.mProductImage = (ImageView) convertView.findViewById(R.id.iv_product);
            mHolder.mPlayImage = (ImageView) convertView.findViewById(R.id.iv_play);
            mHolder.mVideoImage = (ImageView) convertView.findViewById(R.id.iv_video);

            // 适配GridView的宽度
            int columnCount = inflater.getContext().getResources().getInteger(R.integer.product_grid_column);
            Context context = inflater.getContext();
            int padding = context.getResources().getDimensionPixelSize(R.dimen.common_horizontal_margin);
            int space = context.getResources().getDimensionPixelSize(R.dimen.product_detail_grid_item_space);
            // Square edge: display width minus four times the horizontal margin and the gaps
            // between columns, split evenly with integer division; e.g. width 1080, margin 30, gap
            // 10 and 3 columns gives (1080 - 120 - 20) / 3 = 313.
            int imageWidth = (ApplicationDelegate.getInstance().getDisplayWidth() - 2 * padding * 2 - (columnCount - 1) * space) / columnCount;
            // The cast requires the image's parent in the layout to be a RelativeLayout; the
            // params are changed before the view is attached, so no relayout call is needed.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHolder.mProductImage.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageWidth;

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        if (mItem != null) {
            // Type 1 marks a video; the flag goes to displayBigImage together with the play and
            // video overlay views.
            boolean isVideo = (mItem.type == 1);
            ApplicationDelegate.displayBigImage(mItem.imageUrl, mHolder.mProductImage,mHolder.mPlayImage,mHolder.mVideoImage,isVideo);

            // The listener is replaced on every bind so a recycled cell opens this presenter's
            // item, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(v.getContext(), "click_pro_media");
                    List<String> array = Arrays.asList(mItem.urls);
                    if(mItem.type == 1){//点击视频
                        // A video with no URL only shows a toast and opens nothing.
                        if(TextUtils.isEmpty(mItem.url)){
                            ApplicationDelegate.showToast(inflater.getContext().getString(R.string.label_video_not_existed));
                            return;
                        }
                        VideoPlayerFragment.enter(inflater.getContext(),mItem.url, false);
                    }else{
                        // e.g. with two leading videos, a tap at position 5 opens the gallery at
                        // index 3 of the urls list.
                        GalleryActivity.entryGallery(inflater.getContext(), array, position - mVideoSize);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * ViewHolder View缓冲器
     *
     */
    public static class ViewHolder {
        public ImageView mProductImage;

        public ImageView mPlayImage;

        public ImageView mVideoImage;
    }

}
