package com.ralrelia.jewelryshopper.wxapi;

import android.app.Activity;
import android.content.Context;

import com.ralrelia.jewelryshopper.model.PayBean;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Hands a prepared order (PayBean) to WeChat; WeChat's answer comes back through
 * WXPayEntryActivity.
 */
public class WXPayHandler {

    private static final WXPayHandler INSTANCE = new WXPayHandler();

    public static WXPayHandler getInstance() {
        return INSTANCE;
    }

    public void sendPayReq(Context context, PayBean payBean) {
        sendPayReq(context, payBean, payBean.appid);
    }

    public void sendPayReq(Activity activity, PayBean payBean, String appId) {
        sendPayReq((Context) activity, payBean, appId);
    }

    private void sendPayReq(Context context, PayBean payBean, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = payBean.partnerid;
        req.prepayId = payBean.prepayid;
        req.nonceStr = payBean.noncestr;
        req.timeStamp = payBean.timestamp;
        req.packageValue = "Sign=WXPay";
        req.sign = payBean.sign;
        req.extData = payBean.orderId;
        api.sendReq(req);
    }
}
