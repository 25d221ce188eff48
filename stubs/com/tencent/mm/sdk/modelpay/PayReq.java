// Stand-in for WeChat's old SDK (not served): a pay request, filled from the server's PayBean.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    /**
     * Returned unchanged in PayResp.extData.
     */
    public String extData;
}
