/*
 * Web page for a promotion, opened through enter with the promotion item in the arguments. It
 * builds the page URL and a separate share URL from the item's H5url plus the signed-in user's
 * ids. A share icon opens a reusable share popup. JSON messages sent back from the page are parsed
 * in onWebResponse, and a message of type 3 opens the product detail screen.
 */
package com.ralrelia.jewelryshopper.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.model.ShareObject;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductDetailFragment;
import com.ralrelia.jewelryshopper.widget.PopWinWithNoImgShare;

import org.json.JSONObject;

/**
 * 促销活动的网页页面
 */
public class PromotionWebFragment extends WebpageFragment {
    private static final String TAG = "PromotionWebFragment";
    /**
     * Created on the first share tap, reused after that, and closed in onPause.
     */
    PopWinWithNoImgShare mSharePopWin;

    /**
     * 进入一个促销网页页面
     *
     * @param context
     * @param item
     */
    public static void enter(Context context, PromotionItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.ralrelia.jewelryshop.Data", item);
        // "com.ralrelia.jewelryshop.Data" is read into mItem by WebpageFragment.onCreate.
        // TwinsProductFragment reads "commission_visible".
        bundle.putBoolean("boolean", true);
        bundle.putBoolean("commission_visible", true);
        CommonFragmentActivity.enter(context, PromotionWebFragment.class.getName(), bundle);
    }

    @Override
    protected void setBackClickListener(View.OnClickListener listener) {
        // The listener passed in is not used: a back tap always goes to onBackPressed, which first
        // steps back through the web history.
        super.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected boolean isRightIconVisible() {
        return true;
    }

    @Override
    protected void onRightPressed() {
        ShareObject shareObject = new ShareObject();
        shareObject.title = getTitleText();
        // Assumes mItem is set, because its image URL is read directly.
        shareObject.imgUrl = mItem.imgUrl;
        // The share link is getShareUrl run through connectCommissionFlag, and the description is
        // the user's company name.
        shareObject.webUrl = ApplicationDelegate.getInstance().connectCommissionFlag(getShareUrl());
        shareObject.desc = ApplicationDelegate.getInstance().getUser().companyName;
        if (mSharePopWin == null) {
            mSharePopWin = new PopWinWithNoImgShare(getActivity(), mRootView);
        }
        // The single popup is closed, given the new share data and shown again, so repeated taps
        // reuse one window.
        mSharePopWin.dismiss();
        mSharePopWin.setShareObject(shareObject);
        mSharePopWin.setMultiPhotoShareVisibility(View.GONE);
        mSharePopWin.setShareToTimelineVisible();
        mSharePopWin.showShareWin();
    }

    @Override
    public void onPause() {
        if (mSharePopWin != null && mSharePopWin.isShowing()) {
            mSharePopWin.dismiss();
        }
        super.onPause();
    }

    @Override
    protected int getRightIconResource() {
        return R.mipmap.ic_web_share;
    }

    @Override
    protected String getUrl() {
        // Adds "?" or "&" to H5url, then mid, activityId and userId. The separator is written back
        // into mItem.H5url. Example: "a/b" becomes "a/b?mid=M&activityId=7&userId=U", and "a/b?"
        // becomes "a/b?&mid=…", which the "?&" replace turns into "a/b?mid=…".
        if (mItem == null) {
            return "";
        }
        if (!mItem.H5url.contains("?")) {
            mItem.H5url = mItem.H5url + "?";
        } else {
            mItem.H5url = mItem.H5url + "&";
        }
        User user = ApplicationDelegate.getInstance().getUser();
        String urlFormatter = "mid=%s&activityId=%s&userId=%s";
        String urlPart = String.format(urlFormatter, user.mid, mItem.activeId, user.userId);
        urlPart = mItem.H5url.concat(urlPart);
        urlPart = urlPart.replace("?&", "?").trim();
        Log.e(TAG, "getUrl: =================" + urlPart);
        return urlPart;
    }


    protected String getShareUrl() {
        if (mItem == null) {
            return "";
        }
        // A URL that already holds "userId=" is shared as it is, with only the "?&" cleanup and no
        // user info added.
        if (mItem.H5url.contains("userId=")) {
            return mItem.H5url.replace("?&", "?").trim();
        }
        String url = mItem.H5url;
        if (!url.contains("?")) {
            url = url + "?";
        } else {
            url = url + "&";
        }
        User user = ApplicationDelegate.getInstance().getUser();
        // Puts the user ids in as an inline JSON object under userInfo, followed by activityId,
        // with no URL encoding done here.
        String userInfoFormatter = "userInfo={\"userId\":\"%s\",\"mid\":\"%s\"}&activityId=%s";
        String userInfoPart = String.format(userInfoFormatter, user.userId, user.mid, mItem.activeId);
        url = url.concat(userInfoPart);
        url = url.replace("?&", "?").trim();
        return url;
    }


    protected void navigateToProductDetailPage(JSONObject jsonObject) {
        // optLong and optInt give 0 for missing keys, while source defaults to 1. The log type
        // comes from mItem.source when it is non-empty and is null otherwise.
        long goodsId = jsonObject.optLong("goodsId");
        Product product = new Product();
        product.goodsId = goodsId;
        product.goodType = jsonObject.optInt("goodType");
        product.source = jsonObject.optInt("source", 1);
        String sourceLogType = null;
        if (mItem != null
                && !TextUtils.isEmpty(mItem.source)) {
            sourceLogType = mItem.source;
        }
        ProductDetailFragment.enter(getActivity(), product, sourceLogType);
    }


    @Override
    protected String onWebResponse(String response) {
        Log.e(TAG, "onWebResponse: =================" + response);
        // Empty replies are ignored. Bad JSON or a missing "type" (getInt throws) shows the
        // failure toast, only type 3 is acted on, and the method always returns "".
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int type = jsonObject.getInt("type");
                switch (type) {
                    // 跳转到商品详情
                    case 3:
                        navigateToProductDetailPage(jsonObject);
                        break;
                }
            } catch (Exception e) {
                showToast(getString(R.string.label_getting_data_fail));
            }
        }
        return "";
    }

    @Override
    protected String getTitleText() {
        // Title is empty when no item was passed.
        return mItem == null ? "" : mItem.name;
    }
}
