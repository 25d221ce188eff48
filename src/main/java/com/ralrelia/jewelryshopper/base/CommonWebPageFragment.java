/*
 * Shows any URL with a given title in the shared web page fragment. enter packs both values into
 * an argument bundle and opens CommonWebFragmentActivity with this fragment's class name, and
 * onAttach reads them back for getUrl and getTitleText; the header always shows a back button.
 */
package com.ralrelia.jewelryshopper.base;

import android.content.Context;
import android.os.Bundle;

import com.ralrelia.jewelryshopper.activity.CommonWebFragmentActivity;

public class CommonWebPageFragment extends BaseWebPageFragment {

    private static final String KEY_URL = "KEY_URL";

    private static final String KEY_TITLE = "KEY_TITLE";

    private String mUrl;

    private String mTitle;

    public static void enter(Context context, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putString(KEY_TITLE, title);
        CommonWebFragmentActivity.enter(context, CommonWebPageFragment.class.getName(), bundle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Without arguments both fields stay null, so getTitleText returns null and loadSite loads
        // nothing.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrl = bundle.getString(KEY_URL);
            mTitle = bundle.getString(KEY_TITLE);
        }
    }

    @Override
    protected String getUrl() {
        return mUrl;
    }

    @Override
    protected String getTitleText() {
        return mTitle;
    }

    @Override
    protected boolean isBackVisible() {
        return true;
    }
}
