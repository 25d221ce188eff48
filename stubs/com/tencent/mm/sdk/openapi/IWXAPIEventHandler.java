// Stand-in for WeChat's old SDK (not served): receives the answer that IWXAPI.handleIntent reads
// from the intent that started the app's wxapi entry activity.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
