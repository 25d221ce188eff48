/*
 * Base class for activity web pages. It reads the PromotionItem from the arguments into mItem for
 * subclasses, exposes the WebView inside the pull-to-refresh container, and makes back presses
 * walk the web history before leaving. Subclasses supply getUrl.
 */
package com.ralrelia.jewelryshopper.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshBase;

/**
 * 活动网页页面父类
 */
public abstract class WebpageFragment extends BaseWebPageFragment {
    protected PromotionItem mItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The cast gives null when the key is missing.
            mItem = (PromotionItem) bundle.getSerializable("com.ralrelia.jewelryshop.Data");
        }
    }

    @Override
    protected void onWebPageFinished(WebView view, String url) {

    }

    protected void scrollToTop() {
        mWebView.getRefreshableView().scrollTo(0, 0);
    }

    protected void setRefreshMode(PullToRefreshBase.Mode mode) {
        mWebView.setMode(mode);
    }

    @Override
    protected abstract String getUrl();

    @Override
    protected WebView getWebView() {
        return mWebView.getRefreshableView();
    }

    @Override
    protected boolean WebShouldOverrideUrlLoading(WebView webView, String url) {
        return false;
    }

    @Override
    public String getTransactionTag() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press while the WebView has history, and leaves the page only when
        // there is none.
        if (getWebView().canGoBack()) {
            getWebView().goBack();
            return true;
        } else {
            return super.onBackPressed();
        }
    }
}
