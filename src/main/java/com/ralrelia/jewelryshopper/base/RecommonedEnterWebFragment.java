/*
 * Web page for promotion-area entries, opened with only the promotion item and no header or
 * commission flags. It adds userId, mid and shopId to H5url, uses the URL of each finished page as
 * the share link, and hides the share icon on the brand theme page. The title comes from the
 * loaded page.
 */
package com.ralrelia.jewelryshopper.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.model.User;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductDetailFragment;

import org.json.JSONObject;

/**
 * 推广区域入口的网页页面
 */
public class RecommonedEnterWebFragment extends PromotionWebFragment {
    private static final String TAG = "RecommonedEnterWebFragm";
    private static final String THEME_PAGE_URL_ENDING = "jchH5/brands/#/brands";
    /**
     * Null until getShareUrl builds it or a page finishes loading; after that it is returned as
     * is.
     */
    private String mShareUrl;



    public static void enter(Context context, PromotionItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.ralrelia.jewelryshop.Data", item);
        CommonFragmentActivity.enter(context, RecommonedEnterWebFragment.class.getName(), bundle);
    }

    @Override
    protected String getUrl() {
        if (mItem == null) {
            return "";
        }
        // Only a missing "?" is added, because the parameters start with "&" and the "?&" pair
        // collapses. "a/b" becomes "a/b?userId=U&mid=M&shopId=S", and "a/b?x=1" becomes
        // "a/b?x=1&userId=…".
        if (!mItem.H5url.contains("?")) {
            mItem.H5url = mItem.H5url + "?";
        }
        User user = ApplicationDelegate.getInstance().getUser();
        String param = "&userId=%s&mid=%s&shopId=%s";
        param = String.format(param, user.userId, user.mid, user.shoperId);
        String url = mItem.H5url.concat(param).replace("?&", "?");
        return url.trim();
    }

    @Override
    protected boolean WebShouldOverrideUrlLoading(WebView webView, String url) {
        return true;
    }

    @Override
    protected String getShareUrl() {
        if (mShareUrl == null) {
            if (mItem == null) {
                return "";
            }
            if (!mItem.H5url.contains("?")) {
                mItem.H5url = mItem.H5url + "?";
            }
            User user = ApplicationDelegate.getInstance().getUser();
            String param = "&userId=%s&mid=%s&shopId=%s";
            param = String.format(param, user.userId, user.mid, user.shoperId);
            mShareUrl = mItem.H5url.concat(param).replace("?&", "?").trim();
        }
        return mShareUrl;
    }

    @Override
    protected void onWebPageFinished(WebView view, String url) {
        super.onWebPageFinished(view, url);
        // Each loaded URL replaces the share link, so navigating inside the page changes what gets
        // shared.
        mShareUrl = url;
        // 主题页不显示分享按钮
        int queryIndex = mShareUrl.lastIndexOf("?");
        String urlPart = queryIndex >= 0 ? mShareUrl.substring(0, queryIndex) : mShareUrl;
        boolean isVisible = !urlPart.endsWith(THEME_PAGE_URL_ENDING);
        setRightIconVisible(isVisible);
    }

    @Override
    protected void onAndroidReceivedTitle(String title) {
        super.onAndroidReceivedTitle(title);
        setTitle(title);
        // Writing the page title into mItem.name makes getTitleText and the share title follow it,
        // which requires mItem to be set.
        mItem.name = title;
        Log.e(TAG, "onAndroidReceivedTitle: =============" + title);
    }

    @Override
    protected void navigateToProductDetailPage(JSONObject jsonObject) {
        // Unlike the parent version, product.source is not set here.
        long goodsId = jsonObject.optLong("goodsId");
        Product product = new Product();
        product.goodsId = goodsId;
        product.goodType = jsonObject.optInt("goodType");
        String sourceLogType = null;
        if (mItem != null
                && !TextUtils.isEmpty(mItem.source)) {
            sourceLogType = mItem.source;
        }
        ProductDetailFragment.enter(getActivity(), product, sourceLogType);
    }
}
