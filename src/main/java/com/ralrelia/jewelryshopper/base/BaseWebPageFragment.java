/*
 * Hosts a single web page inside a pull-to-refresh wrapper whose pull mode is turned off, with a
 * progress bar and a reload panel that replaces the page when there is no network or the main page
 * fails to load. Subclasses supply the address through getUrl and can react through protected
 * hooks for link handling, page finished, title, script responses and exit. initViews configures
 * the WebView, installs the page and Chrome clients and two script bridges in initWebView, then
 * calls loadSite for the first load. While the fragment is paused it holds transient audio focus,
 * which is released again on resume or destroy.
 */
package com.ralrelia.jewelryshopper.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshBase;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshWebView;
import com.ralrelia.jewelryshopper.widget.PromptManager;

public abstract class BaseWebPageFragment extends BaseFragment {

    public static final int RESP_TYPE_INVITE_FRIEND = 1;
    public static final int RESP_TYPE_SHARE_PRODUCT = 2;
    public static final int RESP_TYPE_PRODUCT_DETAIL = 3;
    public static final int RESP_TYPE_VIDEO_PLAY = 4;
    public static final int RESP_TYPE_WEB_SHARE = 5;
    public static final int RESP_TYPE_GET_USER_INFO = 6;
    public static final int RESP_TYPE_NAVIGATE_TO_INCOME_INFO = 7;
    public static final int RESP_TYPE_NAVIGATE_TO_FAVORITE_PAGE = 8;
    public static final int RESP_TYPE_CROWD_FUNDING = 9;
    public static final int RESP_TYPE_PRIZE_PRODUCT = 10;
    public static final int RESP_TYPE_PRODUCT_SHARE = 11;

    private final static String TAG = "BaseWebPageFragment";

    /**
     * Non-null from initViews or onPause until the next onResume or onDestroy, which abandon focus
     * and clear it; null means there is no focus left to release.
     */
    private AudioManager mAudioManager;

    /**
     * The same instance is passed to requestAudioFocus and abandonAudioFocus, so a release matches
     * the request; the focus changes themselves are ignored.
     */
    AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    protected PullToRefreshWebView mWebView;
    protected ProgressBar mProgressBar;
    protected View mReloadView;

    /**
     * Address to load; null or empty makes loadSite show the WebView but load nothing.
     */
    protected abstract String getUrl();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web_page;
    }

    @Override
    protected void initViews() {
        super.initViews();

        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.web_progress);
        mWebView = (PullToRefreshWebView) mRootView.findViewById(R.id.webview);
        mReloadView = mRootView.findViewById(R.id.rl_error);
        // Tapping the error panel repeats both the connectivity check and the load.
        mReloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSite();
            }
        });
        // Pull gestures are off; the WebView inside the wrapper is reached through
        // getRefreshableView.
        mWebView.setMode(PullToRefreshBase.Mode.DISABLED);

        // support chrome remote debuggers in debuggable builds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView mRealWebView = mWebView.getRefreshableView();
            // setWebContentsDebuggingEnabled is static, so once this flag is found it applies to
            // every WebView in the process.
            if ((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // allow passive mixed http/https content on 5.0+
        WebSettings webSettings = mWebView.getRefreshableView().getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // JavaScript must be on for the promotion and exitWebView bridges added in initWebView to
        // be callable from the page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Clients and bridges are installed before the first loadSite, so the initial page already
        // reports progress, errors and dialogs through them.
        initWebView();

        // This back listener finishes the whole activity and skips the web history that the system
        // back key walks in onBackPressed.
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        loadSite();
    }

    /**
     * Picks the reload panel or the WebView by current connectivity; when online, the URL from
     * getUrl is passed through connectCommissionFlag before loading, and a null or empty URL
     * leaves the WebView visible but unchanged.
     */
    protected void loadSite() {
        if (!isConnected(getActivity())) {
            mWebView.setVisibility(View.GONE);
            mReloadView.setVisibility(View.VISIBLE);
        } else {
            mReloadView.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            String url = getUrl();
            if (!TextUtils.isEmpty(url)) {
                url = ApplicationDelegate.getInstance().connectCommissionFlag(url);
                Log.e(TAG, "loadSite: " + url);
                mWebView.getRefreshableView().loadUrl(url);
            }
        }
    }

    /**
     * Walks back through the page history first and consumes the press; only when there is no
     * history does the base class decide.
     */
    @Override
    public boolean onBackPressed() {
        boolean rtn;
        if (getWebView().canGoBack()) {
            getWebView().goBack();
            rtn = true;
        } else {
            rtn = super.onBackPressed();
        }
        return rtn;
    }

    /**
     * Returns false when the connectivity service is unavailable or there is no active network,
     * and true only if the active network reports connected.
     */
    public static boolean isConnected(Context context) {
        boolean connected = false;

        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            connected = (activeInfo != null && activeInfo.isConnected());
        }

        return connected;
    }

    /**
     * Hook for subclasses: returning true claims the URL so the WebView does not load it; the
     * default false falls through to the standard client, which lets the WebView load it itself.
     */
    protected boolean WebShouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    protected void initWebView() {
        // Resolved once here and captured by all three dialog handlers below.
        final String cancel = getString(R.string.label_cancel);
        final String confirm = getString(R.string.label_confirm);

        getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean shouldLoading = WebShouldOverrideUrlLoading(view, url);
                if (!shouldLoading) {
                    shouldLoading = super.shouldOverrideUrlLoading(view, url);
                }

                return shouldLoading;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onWebPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load for any certificate error, so such a page is not
                // shown.
                handler.cancel();
            }

            // On API 23 and later only main-frame failures bring up the reload panel, so a failing
            // image or script leaves the page visible.
            @Override
            @TargetApi(23)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // 加载错误
                if (request.isForMainFrame()) {
                    mWebView.setVisibility(View.GONE);
                    mReloadView.setVisibility(View.VISIBLE);
                }
            }

            // This older callback carries no frame information, so any error it reports hides the
            // page behind the reload panel.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // 加载错误
                mWebView.setVisibility(View.GONE);
                mReloadView.setVisibility(View.VISIBLE);

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                onAndroidReceivedTitle(title);
            }

            // The bar is made visible on every update and hidden again at 100, so it reappears for
            // each new navigation; reaching 100 also ends any refresh state on the wrapper.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }

                if (newProgress == 100) {
                    mWebView.onRefreshComplete();
                }
            }

            // The three script dialog handlers share one two-button dialog; returning true tells
            // the WebView the app handles the dialog, and the page script waits until confirm or
            // cancel is called on the result. For prompts, confirm passes no text back.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                PromptManager pm = PromptManager.getInstance(getActivity());
                pm.showDialog(message, null, cancel, confirm, new PromptManager.OnClickBtnCallback() {
                    @Override
                    public void cancelClick() {
                        result.cancel();
                    }

                    @Override
                    public void confirmClick() {
                        result.confirm();
                    }
                });
                return true;
            }

            // Cancel makes the page's confirm() return false, and confirm makes it return true.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                PromptManager pm = PromptManager.getInstance(getActivity());
                pm.showDialog(message, null, cancel, confirm, new PromptManager.OnClickBtnCallback() {
                    @Override
                    public void cancelClick() {
                        result.cancel();
                    }

                    @Override
                    public void confirmClick() {
                        result.confirm();
                    }
                });
                return true;
            }

            // Alerts also get both buttons, and either one only dismisses, because an alert
            // returns no value.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                PromptManager pm = PromptManager.getInstance(getActivity());
                pm.showDialog(message, null, cancel, confirm, new PromptManager.OnClickBtnCallback() {
                    @Override
                    public void cancelClick() {
                        result.cancel();
                    }

                    @Override
                    public void confirmClick() {
                        result.confirm();
                    }
                });
                return true;
            }
        });

        // Page script reaches onWebResponse through promotion.onResponse(data) and onExit through
        // exitWebView.onResponse(data); these calls arrive on a WebView background thread, not the
        // UI thread.
        getWebView().addJavascriptInterface(new WebInterface(), "promotion");
        getWebView().addJavascriptInterface(new ExitWebInterface(), "exitWebView");
    }

    /**
     * Called from the exitWebView bridge; by default it closes the hosting activity.
     */
    protected void onExit() {
        getActivity().finish();
    }

    /**
     * Receives the string that a page passes to promotion.onResponse; the default ignores it and
     * returns an empty string.
     */
    protected String onWebResponse(String data) {
        return "";
    }

    /**
     * Called from the client's onPageFinished for every finished page; the default does nothing.
     */
    protected void onWebPageFinished(WebView view, String url) {

    }

    /**
     * Receives each title reported by the Chrome client, after the base handling.
     */
    protected void onAndroidReceivedTitle(String title) {

    }

    public class WebInterface {
        @JavascriptInterface
        public void onResponse(String data) {
            onWebResponse(data);
        }
    }

    public class ExitWebInterface {
        @JavascriptInterface
        public void onResponse(String data) {
            onExit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Releases the focus taken in onPause; this also runs on the first resume, when the
        // manager from initViews is still set but nothing was requested.
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(listener);
            mAudioManager = null;
        }
        mWebView.getRefreshableView().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAudioManager  = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int i = 0;
        // Requests transient focus for the music stream and retries while it is refused, at most
        // 10 requests in all: i reaches 10 on the tenth refusal and the loop stops.
        while (mAudioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED && ++i < 10 ) {
        }
        // Forwards the pause to the WebView after focus is requested; onResume forwards the
        // matching resume.
        mWebView.getRefreshableView().onPause();
    }

    @Override
    public void onDestroy() {
        // Covers a destroy that follows a pause with no resume in between, releasing the focus
        // still held.
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(listener);
            mAudioManager = null;
        }
        super.onDestroy();
    }

    /**
     * The real WebView inside the wrapper; usable only after initViews has found mWebView.
     */
    protected WebView getWebView() {
        return mWebView.getRefreshableView();
    }
}
