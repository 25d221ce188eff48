/*
 * Shows a promotion item's H5 page in a web view, adding the current user's userId, mid and shopId
 * to the page URL and to the share URL. enter packs the item into a Bundle for the shared fragment
 * host activity. The page title received from the web view becomes both the screen title and the
 * item's name, and product links from the page open the product detail screen.
 */
package com.ralrelia.jewelryshopper.module.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.PromotionWebFragment;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.model.User;

import org.json.JSONObject;

public class LotteryEnterWebFragment extends PromotionWebFragment {

    private static final String THEME_PAGE_URL_ENDING = "jchH5/brands/#/brands";
    /**
     * Built on the first call to getShareUrl and then cached, so later changes to the user or the
     * item do not change it.
     */
    private String mShareUrl;

    public static void enter(Context context, PromotionItem item) {
        Bundle args = new Bundle();
        args.putSerializable("com.ralrelia.jewelryshop.Data", item);
        CommonFragmentActivity.enter(context, LotteryEnterWebFragment.class.getName(), args);
    }

    @Override
    protected boolean isRightIconVisible() {
        return false;
    }

    @Override
    protected String getUrl() {
        String url = "";
        if (mItem != null) {
            // Appends "?" when there is no query, then concatenates "&userId=..." and collapses
            // "?&" into "?". For "p" with ids 1, 2 and 3 this gives "p?userId=1&mid=2&shopId=3",
            // and an existing "p?a=1" gives "p?a=1&userId=1&...". This also rewrites mItem.H5url
            // in place.
            if (!mItem.H5url.contains("?")) {
                mItem.H5url = mItem.H5url + "?";
            }
            User user = ApplicationDelegate.getInstance().getUser();
            url = mItem.H5url.concat(String.format("&userId=%s&mid=%s&shopId=%s", user.userId, user.mid, user.shoperId));
            url = url.replace("?&", "?").trim();
        }
        return url;
    }

    @Override
    protected boolean WebShouldOverrideUrlLoading(WebView webView, String url) {
        return true;
    }

    @Override
    protected String getShareUrl() {
        // A null item yields "" without caching, so a later call can still build the URL.
        if (mShareUrl == null) {
            if (mItem == null) {
                return "";
            }
            if (!mItem.H5url.contains("?")) {
                mItem.H5url = mItem.H5url + "?";
            }
            User user = ApplicationDelegate.getInstance().getUser();
            mShareUrl = mItem.H5url.concat(String.format("&userId=%s&mid=%s&shopId=%s", user.userId, user.mid, user.shoperId));
            mShareUrl = mShareUrl.replace("?&", "?").trim();
        }
        return mShareUrl;
    }

    @Override
    protected void onWebPageFinished(WebView view, String url) {
        super.onWebPageFinished(view, url);
    }

    @Override
    protected void onAndroidReceivedTitle(String title) {
        super.onAndroidReceivedTitle(title);
        setTitle(title);
        // The received title is written into the item, which makes it the name of the item from
        // then on.
        mItem.name = title;
    }

    @Override
    protected void navigateToProductDetailPage(JSONObject product) {
        // optLong and optInt return 0 when a key is absent, so a malformed product opens a detail
        // page for id 0.
        long goodsId = product.optLong("goodsId");
        Product p = new Product();
        p.goodsId = goodsId;
        p.goodType = product.optInt("goodType");
        String source = null;
        // An empty source is passed on as null rather than as "".
        if (mItem != null && !TextUtils.isEmpty(mItem.source)) {
            source = mItem.source;
        }
        ProductDetailFragment.enter(getActivity(), p, source);
    }

}
