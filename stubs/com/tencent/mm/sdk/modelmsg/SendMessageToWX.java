// Stand-in for WeChat's old SDK (not served): share a message to a chat or to the timeline.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }

    /**
     * The answer to a share. The stand-in always answers errCode -2 (cancelled).
     */
    public static class Resp extends BaseResp {
    }
}
