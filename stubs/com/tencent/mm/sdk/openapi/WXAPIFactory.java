// Stand-in for WeChat's old SDK (not served). There is no WeChat here: the stand-in acts as an
// installed WeChat that completes nothing. sendReq answers at once by starting the app's own
// "<package>.wxapi.WXPayEntryActivity" (pay) or "<package>.wxapi.WXEntryActivity" (anything else)
// with the answer in the extras; that activity hands its intent to handleIntent, which rebuilds it:
// a PayResp with errCode -1 (not paid), a SendAuth.Resp with a one-time code (signed in), or a
// SendMessageToWX.Resp with errCode -2 (cancelled).
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private static final String EXTRA_RESP_KIND = "wxapi_resp_kind";
    private static final String KIND_PAY = "pay";
    private static final String KIND_MESSAGE = "message";
    private static final String KIND_AUTH = "auth";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here, while the real SDK uses it to check the signature of the
     * installed WeChat app.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StubWXAPI(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
    }

    private static class StubWXAPI implements IWXAPI {
        private final Context mContext;
        private String mAppId;

        StubWXAPI(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            // Only the id is stored here, while the real SDK registers the app with the installed
            // WeChat.
            mAppId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            // Always true here, while the real SDK checks whether the installed WeChat is new
            // enough for the API.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null) {
                return false;
            }
            BaseResp resp;
            String kind;
            String activity;
            if (req instanceof PayReq) {
                PayResp payResp = new PayResp();
                payResp.errCode = BaseResp.ErrCode.ERR_COMM;
                payResp.errStr = "未支付";
                payResp.prepayId = ((PayReq) req).prepayId;
                payResp.extData = ((PayReq) req).extData;
                resp = payResp;
                kind = KIND_PAY;
                activity = ".wxapi.WXPayEntryActivity";
            } else if (req instanceof SendAuth.Req) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.errCode = BaseResp.ErrCode.ERR_OK;
                authResp.code = "wxcode" + System.currentTimeMillis();
                authResp.state = ((SendAuth.Req) req).state;
                resp = authResp;
                kind = KIND_AUTH;
                activity = ".wxapi.WXEntryActivity";
            } else {
                resp = new SendMessageToWX.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                resp.errStr = "已取消";
                kind = KIND_MESSAGE;
                activity = ".wxapi.WXEntryActivity";
            }
            resp.transaction = req.transaction;

            Bundle extras = new Bundle();
            resp.toBundle(extras);
            extras.putString(EXTRA_RESP_KIND, kind);
            String packageName = mContext.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, packageName + activity));
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            try {
                mContext.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || handler == null) {
                return false;
            }
            String kind = extras.getString(EXTRA_RESP_KIND);
            BaseResp resp;
            if (KIND_PAY.equals(kind)) {
                resp = new PayResp();
            } else if (KIND_AUTH.equals(kind)) {
                resp = new SendAuth.Resp();
            } else if (KIND_MESSAGE.equals(kind)) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
