/*
 * Shows the training service page in a web view under the train tab title, with no back button and
 * with header padding. The page can call onResponse on the object registered as getArticle and
 * pass it a JSON string. When that JSON has a non-empty url field, a CommonWebPageFragment opens
 * on that url with the same title.
 */
package com.ralrelia.jewelryshopper.module.train.fragment;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.base.BaseWebPageFragment;
import com.ralrelia.jewelryshopper.base.CommonWebPageFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainTabFragment extends BaseWebPageFragment
{
    public static String TAG = "TrainTabFragment";

    @Override
    protected String getUrl()
    {
        return ShopConfiguration.getInstance().getTrainSercieHost();
    }

    @Override
    protected void initWebView()
    {
        super.initWebView();

        WebArticleInterface webViewTopic = new WebArticleInterface();
        // Page scripts reach this object as window.getArticle, so the name must match what the
        // page calls.
        getWebView().addJavascriptInterface(webViewTopic, "getArticle");
    }

    @Override
    protected boolean isBackVisible()
    {
        return false;
    }

    @Override
    protected boolean isHeaderPaddingEnabled()
    {
        return true;
    }

    @Override
    protected String getTitleText()
    {
        return getString(R.string.title_tab_train);
    }

    @Override
    protected String onWebResponse(String data)
    {
        try {
            JSONObject object = new JSONObject(data);
            // optString gives an empty string when url is missing, so such messages open nothing,
            // and malformed JSON is only logged.
            String url = object.optString("url");
            if (!TextUtils.isEmpty(url)) {
                CommonWebPageFragment.enter(getActivity(), url, getTitleText());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always returns an empty string, and WebArticleInterface.onResponse discards the value.
        return "";
    }

    public class WebArticleInterface
    {
        /**
         * The web view calls this on its JavaScript bridge thread, not the UI thread.
         */
        @JavascriptInterface
        public void onResponse(String data)
        {
            onWebResponse(data);
        }
    }
}
