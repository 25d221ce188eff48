/*
 * Shows the points rules as HTML in the base web page fragment's web view. getUrl() returns null,
 * so the content comes from the score API instead of a page address. Once the view exists, a list
 * of strings is requested. The strings are joined with double line breaks and loaded as HTML text.
 * Each subscription is kept and disposed in onDestroyView().
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.BaseWebPageFragment;
import com.ralrelia.jewelryshopper.base.material.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.rx.RxApiClient;
import com.ralrelia.jewelryshopper.rx.RxResultRemoveFunction;
import com.ralrelia.jewelryshopper.rx.SchedulersTransFormer;
import com.ralrelia.jewelryshopper.widget.PayLoadingProgress;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IntegralHelpFragment extends BaseWebPageFragment {

    /**
     * Appended after every entry, the last one included; two breaks leave a blank line between
     * items.
     */
    private static final String LINE_ADD = "<br/><br/>";

    /**
     * Gets each subscription from onSubscribe(); onDestroyView() disposes those still active.
     */
    private List<Disposable> disposables = new ArrayList<>();

    public static void enter(Context context) {
        CommonFragmentActivity.start(context, IntegralHelpFragment.class.getName(), new Bundle());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web_integral_help;
    }

    @Override
    protected String getTitleText() {
        return "积分说明";
    }

    @Override
    protected String getUrl() {
        // No URL is given; the page body is loaded from the API response in onViewCreated().
        return null;
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This request sends an empty parameter map.
        RxApiClient.getInstance().getScoreApi().haoToGetPoint(RxApiClient.getInstance().getPostQueryMap(new HashMap<String, String>()))
                .compose(SchedulersTransFormer.applyExecutorSchedulers())
                .map(new RxResultRemoveFunction<>())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<String> strings) {
                        // A null or empty list leaves the web view as it was, with no message to
                        // the user.
                        if (strings != null && strings.size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (String string : strings) {
                                sb.append(string).append(LINE_ADD);
                            }
                            ((WebView) mWebView.getRefreshableView()).loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
                            ((WebView) mWebView.getRefreshableView()).getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Closes any loading indicator and shows the error's message as a toast.
                        PayLoadingProgress.dismiss();
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Subscriptions are disposed before the base tears down the view, so a late onNext cannot
        // reach a destroyed web view.
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        super.onDestroyView();
    }
}
