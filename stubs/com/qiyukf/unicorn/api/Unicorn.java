// Stand-in for Qiyu customer service (not served). There is no chat service: the service is
// available once init ran and while a network is connected (the chat goes over it), and
// openServiceActivity opens the stand-in's own plain chat screen (ServiceChatActivity), where
// typed messages are only appended to the screen.
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Unicorn {

    private static Context sContext;
    private static YSFOptions sOptions;
    private static UnicornImageLoader sImageLoader;
    private static YSFUserInfo sUserInfo;

    public static boolean init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sOptions = options != null ? options : new YSFOptions();
        sImageLoader = imageLoader;
        return true;
    }

    public static boolean isServiceAvailable() {
        if (sContext == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void updateOptions(YSFOptions options) {
        if (options != null) {
            sOptions = options;
        }
    }

    /**
     * Null signs the user out.
     */
    public static boolean setUserInfo(YSFUserInfo userInfo) {
        sUserInfo = userInfo;
        return true;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        if (!isServiceAvailable()) {
            return;
        }
        Intent intent = new Intent(context, ServiceChatActivity.class);
        intent.putExtra(ServiceChatActivity.EXTRA_TITLE, title);
        if (source != null) {
            intent.putExtra(ServiceChatActivity.EXTRA_SOURCE_TITLE, source.sourceTitle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static YSFOptions getOptions() {
        return sOptions;
    }

    static UnicornImageLoader getImageLoader() {
        return sImageLoader;
    }
}
