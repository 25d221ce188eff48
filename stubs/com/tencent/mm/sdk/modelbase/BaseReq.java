// Stand-in for WeChat's old SDK (not served): the base of the requests the app sends through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /**
     * Free text chosen by the app; the answer carries it back in BaseResp.transaction.
     */
    public String transaction;
}
