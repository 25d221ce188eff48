// Stand-in for WeChat's old SDK (not served): sign-in (authorisation) to WeChat. The stand-in
// WeChat signs the user in at once and answers a one-time code.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wxapi_sendauth_code", code);
            bundle.putString("wxapi_sendauth_state", state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString("wxapi_sendauth_code");
            state = bundle.getString("wxapi_sendauth_state");
        }
    }
}
