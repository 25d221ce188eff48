// Stand-in for WeChat's old SDK (not served): the entry point made by WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /**
     * Returns false when the answer could not be delivered to the app's wxapi entry activity.
     */
    boolean sendReq(BaseReq req);

    /**
     * Returns false when the intent carries no answer.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
