/*
 * Shows a promotion's H5 page in a web view, adding the current user's ids to the item's H5url as
 * query parameters. getUrl builds the address to load, and getShareUrl builds the same address
 * once and caches it. After each page finishes loading, the cached share URL is replaced by the
 * loaded URL, and the right icon is hidden on the brands page. Page titles become both the screen
 * title and the item's name, and product requests from the page open the product detail screen,
 * tagged with the item's source.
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

public class ActivityEnterWebFragment extends PromotionWebFragment {
    /**
     * Suffix matched against the loaded page's path once its query string is cut off; the
     * "#/brands" part sits before any "?".
     */
    private static final String THEME_PAGE_URL_ENDING = "jchH5/brands/#/brands";

    private String mShareUrl;

    /**
     * The item travels in the arguments bundle under the data key, and the fragment is hosted by
     * CommonFragmentActivity.
     */
    public static void enter(Context context, PromotionItem item) {
        Bundle args = new Bundle();
        args.putSerializable("com.ralrelia.jewelryshop.Data", item);
        CommonFragmentActivity.enter(context, ActivityEnterWebFragment.class.getName(), args);
    }

    @Override
    protected String getUrl() {
        if (mItem == null) {
            return "";
        } else {
            // This changes mItem.H5url itself, so later calls find the "?" already there. Example:
            // "a.html" becomes "a.html?", then "a.html?&userId=1&mid=2&shopId=3", and the replace
            // yields "a.html?userId=1&mid=2&shopId=3"; "a.html?x=1" just gains "&userId=…".
            if (!mItem.H5url.contains("?")) {
                mItem.H5url += "?";
            }
            final User user = ApplicationDelegate.getInstance().getUser();
            return (mItem.H5url + String.format("&userId=%s&mid=%s&shopId=%s", user.userId, user.mid, user.shoperId)).replace("?&", "?").trim();
        }
    }

    @Override
    protected boolean WebShouldOverrideUrlLoading(WebView webView, String url) {
        // Answers true for every URL.
        return true;
    }

    @Override
    protected String getShareUrl() {
        // Built lazily with the same rule as getUrl, then reused until onWebPageFinished
        // overwrites it with the page actually loaded.
        if (mShareUrl == null) {
            if (mItem == null) {
                return "";
            } else {
                if (!mItem.H5url.contains("?")) {
                    mItem.H5url += "?";
                }
                final User user = ApplicationDelegate.getInstance().getUser();
                mShareUrl = (mItem.H5url + String.format("&userId=%s&mid=%s&shopId=%s", user.userId, user.mid, user.shoperId)).replace("?&", "?").trim();
                return mShareUrl;
            }
        }
        return mShareUrl;
    }

    @Override
    protected void onWebPageFinished(WebView webView, String url) {
        super.onWebPageFinished(webView, url);

        // Sharing follows whatever page the user navigated to, not the starting URL.
        mShareUrl = url;
        // Compare the page path without its query string
        final int queryIndex = mShareUrl.lastIndexOf("?");
        // Example: ".../jchH5/brands/#/brands?x=1" trims to ".../jchH5/brands/#/brands", which
        // ends with the suffix, so the icon is hidden.
        final String path = queryIndex < 0 ? mShareUrl : mShareUrl.substring(0, queryIndex);
        final boolean visible = !path.endsWith(THEME_PAGE_URL_ENDING);
        setRightIconVisible(visible);
    }

    @Override
    protected void onAndroidReceivedTitle(String title) {
        super.onAndroidReceivedTitle(title);
        setTitle(title);
        // The item's name is overwritten with the page title; mItem is not null-checked here as it
        // is elsewhere.
        mItem.name = title;
    }

    @Override
    protected void navigateToProductDetailPage(JSONObject object) {
        // A missing goodsId or goodType reads as 0 through optLong and optInt.
        final long productId = object.optLong("goodsId");
        final Product product = new Product();
        product.goodsId = productId;
        product.goodType = object.optInt("goodType");

        // from stays null when there is no item or its source is empty.
        String from = null;
        if (mItem != null && !TextUtils.isEmpty(mItem.source)) {
            from = mItem.source;
        }

        ProductDetailFragment.enter(getActivity(), product, from);
    }
}
