// Stand-in for WeChat's old SDK (not served): the message shared by SendMessageToWX.Req.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /**
     * What the message carries (a web page, ...).
     */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    /**
     * A small thumbnail, as compressed image bytes.
     */
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
