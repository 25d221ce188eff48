/*
 * Shows a homework practice as a list of web views: the first row renders the practice HTML passed
 * to the constructor, and each later row is an answer row. The count is always the answer count
 * plus one, so the practice row shows even with no answers. Every bind reconfigures its web view
 * and loads HTML through initWebView; for the practice page, the loaded page calls back into
 * resize through the MyApp JavaScript bridge, which stores the content height that later binds use
 * to size row 0.
 */
package com.ralrelia.jewelryshopper.module.train.presenter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.JewelryShopperApplication;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.material.BaseListAdapter;
import com.ralrelia.jewelryshopper.model.TrainLessonAnswer;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshWebView;

import java.util.ArrayList;
import java.util.List;

public class TrainHomeWorkAdapter extends BaseListAdapter<TrainLessonAnswer> {
    private static final String TAG = "TrainHomeWorkAdapter";
    private LayoutInflater mInflater;
    private List<TrainLessonAnswer> answerList = new ArrayList<>();
    private String practiceName;

    public TrainHomeWorkAdapter(Context ctx, String practiceName) {
        mInflater = LayoutInflater.from(ctx);
        this.practiceName = practiceName;
    }

    @Override
    public void clearData() {
        answerList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing answers rather than replacing them; null or empty input is ignored.
     */
    @Override
    public void update(List<TrainLessonAnswer> list) {
        if (list != null && list.size() > 0) {
            answerList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return answerList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the practice row at position 0; other positions keep the base class's type,
        // and getViewTypeCount reports two kinds so recycled views stay with their own kind.
        return position == 0 ? 1 : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the answer at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            SubjectViewHolder subjectViewHolder;
            if (convertView == null) {
                subjectViewHolder = new SubjectViewHolder();
                convertView = mInflater.inflate(R.layout.item_course_homework_subject, parent, false);
                subjectViewHolder.mWebView = (PullToRefreshWebView) convertView.findViewById(R.id.webview);
                // The holder is stored under the layout id as key, so practice and answer rows
                // each find their own holder.
                convertView.setTag(R.layout.item_course_homework_subject, subjectViewHolder);
            } else {
                subjectViewHolder = (SubjectViewHolder) convertView.getTag(R.layout.item_course_homework_subject);
            }
            // Until resize has reported a height, titleHeight is 0 and the web view keeps its
            // layout size; after that, a rebind of row 0 sets full display width and the measured
            // height.
            if (titleHeight > 0) {
                subjectViewHolder.mWebView.setLayoutParams(new LinearLayout.LayoutParams(ApplicationDelegate.getInstance().getDisplayWidth(), (int) titleHeight));
            }
            initWebView(subjectViewHolder.mWebView, practiceName);
        } else {
            AnswerViewHolder answerViewHolder;
            if (convertView == null) {
                answerViewHolder = new AnswerViewHolder();
                convertView = mInflater.inflate(R.layout.item_course_homework_answer, parent, false);
                answerViewHolder.mWebView = (PullToRefreshWebView) convertView.findViewById(R.id.webview);
                convertView.setTag(R.layout.item_course_homework_answer, answerViewHolder);
            } else {
                answerViewHolder = (AnswerViewHolder) convertView.getTag(R.layout.item_course_homework_answer);
            }
            // Every answer row loads the same fixed HTML string.
            initWebView(answerViewHolder.mWebView, "<p>hello<p>");
        }
        return convertView;
    }

    private void initWebView(PullToRefreshWebView mWebView, String practiceName) {
        Log.e(TAG, "initWebView: =====" + practiceName);
        WebView webView = mWebView.getRefreshableView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= 21)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Only content equal to the practice HTML counts as the practice page, so only that page
        // reports its height.
        final boolean isPractice = TextUtils.equals(practiceName, this.practiceName);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Once the practice page loads, reports the rendered content height back to resize
                // through the MyApp bridge.
                if (isPractice) {
                    view.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
                }
                super.onPageFinished(view, url);
            }
        });
        // Exposes this adapter to page scripts as MyApp, which is how the onPageFinished script
        // reaches resize.
        webView.addJavascriptInterface(this, "MyApp");
        mWebView.getRefreshableView().getSettings().setJavaScriptEnabled(true);
        // Loads the HTML string directly rather than a URL, with a null base URL.
        mWebView.getRefreshableView().loadDataWithBaseURL(null, practiceName, "text/html", "utf-8", null);
        mWebView.getRefreshableView().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    private float titleHeight;

    @JavascriptInterface
    public void resize(final float height) {
        // The page reports height in CSS pixels; multiplying by screen density gives device
        // pixels, e.g. 300 at density 2.0 gives 600. Storing it does not relayout; the height is
        // applied on the next bind of row 0.
        titleHeight = (height * JewelryShopperApplication.INSTANCE.getResources().getDisplayMetrics().density);
    }

    private static final class SubjectViewHolder {
        PullToRefreshWebView mWebView;
    }

    private static final class AnswerViewHolder {
        PullToRefreshWebView mWebView;
    }
}
