/*
 * Describes one promotion entry and acts as its own click listener, choosing a destination from
 * actionType and H5url. Each click that navigates hands a clone to the destination screen.
 * Navigation uses the Context given through setContext, so setContext must be called before a
 * click.
 */
package com.ralrelia.jewelryshopper.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.base.PromotionWebFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.BannerTwinsProductFragment;

import java.io.Serializable;

public class PromotionItem implements Serializable,View.OnClickListener,Cloneable {
    private static final String TAG = "PromotionItem";
    public static final int ACTION_TYPE_NONE = 0;
    public static final int ACTION_TYPE_WEB = 1;
    public static final int ACTION_TYPE_PRODUCT_LIST = 2;
    public static final int ACTION_TYPE_NATIVE = 4;
    public static final int ACTION_TYPE_PATCH_PRODUCT = 5;

    public static final int PROMOTION_TYPE_SHOP = 0;
    public static final int PROMOTION_TYPE_PANIC_BUYING_PRODUCT = 1;
    public static final int PROMOTION_TYPE_MARKET = 2;

    public static final int NATIVE_TYPE_FAVORITE_TYPE = 1;
    public static final int NATIVE_TYPE_QRCODE = 3;

    /**预售/在售状态*/
    public final static int STATE_PRE_SALE = 10;
    public final static int STATE_ON_SALE = 11;

    public int activeId;
    public String name;
    public String imgUrl;
    public String H5url;
    public double  price;
    public int activeType;
    public int actionType;
    public String activeDesc;
    public long endTime;
    public int sort;
    public long startTime;
    public int cateId;
    public long serverTime;
    public long lastElapsedRealtime;
    public int  state;
    public String iconUrl;
    public String subIconUrl;
    public String source;
    public boolean isSelected;


    public boolean isGridItem;
    /**
     * Not copied by clone; navigation passes this item's context separately from the copy.
     */
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The checks run in order: product list, then patch product, then any non-empty H5url
        // whatever the actionType, and only last a toast for a non-NONE type with no URL. For
        // example, actionType 1 with an empty H5url shows the toast, while actionType 0 with a URL
        // still opens the web page.
        if (actionType == ACTION_TYPE_PRODUCT_LIST) {
            PromotionItem item = clone();
            BannerTwinsProductFragment.enter(context,item);
        } else if(actionType == ACTION_TYPE_PATCH_PRODUCT){
            Bundle bundle = new Bundle();
            PromotionItem item = clone();
            bundle.putSerializable("com.ralrelia.jewelryshop.Data", item);
        } else if (!TextUtils.isEmpty(H5url)) {
            PromotionItem item = clone();
            Log.e(TAG, "onClick: ==========" + H5url);
            // Every space character is removed from the copy's URL; this item keeps its original
            // H5url.
            item.H5url = H5url.replaceAll(" ", "");
            PromotionWebFragment.enter(context, item);
        } else if (actionType != ACTION_TYPE_NONE){
            ApplicationDelegate.showToast("该网页不存在");
        }
    }

    @Override
    protected PromotionItem clone(){
        PromotionItem item = new PromotionItem();
        item.name = this.name;
        item.H5url = this.H5url;
        item.cateId = this.cateId;
        item.actionType = this.actionType;
        item.activeId = this.activeId;
        item.activeDesc = this.activeDesc;
        item.endTime = this.endTime;
        item.startTime = this.startTime;
        item.serverTime = this.serverTime;
        item.imgUrl = this.imgUrl;
        item.price = this.price;
        item.iconUrl = this.iconUrl;
        item.subIconUrl = this.subIconUrl;
        item.activeType = this.activeType;
        item.lastElapsedRealtime = this.lastElapsedRealtime;
        item.source = this.source;
        return item;
    }

    @Override
    public String toString() {
        return "PromotionItem{" +
                "activeId=" + activeId +
                ", name='" + name + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", H5url='" + H5url + '\'' +
                ", price=" + price +
                ", activeType=" + activeType +
                ", actionType=" + actionType +
                ", activeDesc='" + activeDesc + '\'' +
                ", endTime=" + endTime +
                ", sort=" + sort +
                ", startTime=" + startTime +
                ", cateId=" + cateId +
                ", serverTime=" + serverTime +
                ", lastElapsedRealtime=" + lastElapsedRealtime +
                ", state=" + state +
                ", iconUrl='" + iconUrl + '\'' +
                ", subIconUrl='" + subIconUrl + '\'' +
                ", context=" + context +
                ", isGridItem=" + isGridItem +
                '}';
    }
}
