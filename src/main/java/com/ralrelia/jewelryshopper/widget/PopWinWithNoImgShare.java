/*
 * A share popup that sends a web page link to WeChat, either to a chat or to the timeline, using
 * the wxApi, mShareObject, mActivity and mRootView members it gets from PopWinShare. Both share
 * actions go through share with a flag, which first checks that WeChat is installed and supports
 * the API. The message is built on a new thread because the thumbnail is loaded synchronously. The
 * finished request is posted back through a Handler, where it is sent and the share object is
 * recorded with the application delegate.
 */
package com.ralrelia.jewelryshopper.widget;

import android.app.Activity;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

public class PopWinWithNoImgShare extends PopWinShare {

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this popup, so the
     * posted send runs there and not on the worker thread.
     */
    private Handler mHandler = new Handler();

    public PopWinWithNoImgShare(Activity activity, View root) {
        super(activity, root);
    }

    public void setShareToTimelineVisible() {
        mView.findViewById(R.id.share_btn_pyx).setVisibility(View.VISIBLE);
    }

    @Override
    public void shareToWX() {
        // Flag 1 selects the chat-session scene.
        share(1);
    }

    @Override
    public void shareToTimeline() {
        // Flag 2 selects the timeline; any flag other than 1 ends up as the timeline scene.
        share(2);
    }

    private void share(final int flag) {
        // When wxApi is null nothing happens at all: no toast is shown and the popup stays open.
        if (wxApi != null) {
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(mRootView.getContext(), R.string.toast_share_wx_nosetup, Toast.LENGTH_SHORT).show();
            } else if (!wxApi.isWXAppSupportAPI()) {
                Toast.makeText(mRootView.getContext(), R.string.toast_share_wx_update, Toast.LENGTH_SHORT).show();
            } else {
                // The image loads on a background thread, so the popup is closed and the event
                // logged without waiting for it; the request is sent on the handler's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is written to the shared object so the posted runnable can read
                        // it to choose the scene, and it stays in the object passed to
                        // addShareObject.
                        mShareObject.shareType = flag;
                        WXWebpageObject webpageObject = new WXWebpageObject();
                        webpageObject.webpageUrl = mShareObject.webUrl;
                        final WXMediaMessage msg = new WXMediaMessage(webpageObject);
                        msg.title = mShareObject.title;
                        msg.description = "\n" + mShareObject.desc;
                        if (!TextUtils.isEmpty(mShareObject.imgUrl)) {
                            // A thumbnail is added only when imgUrl is non-empty; this blocks the
                            // worker thread until the image loads, then crops it to 100 by 100
                            // before it becomes bytes.
                            msg.thumbData = Util.bmpToByteArray(ThumbnailUtils.extractThumbnail(ImageLoader.getInstance()
                                    .loadImageSync(mShareObject.imgUrl), 100, 100), true);
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                // The current time in milliseconds gives each request its own
                                // transaction id.
                                req.transaction = String.valueOf(System.currentTimeMillis());
                                req.message = msg;
                                req.scene =
                                        mShareObject.shareType == 1 ? SendMessageToWX.Req.WXSceneSession
                                                : SendMessageToWX.Req.WXSceneTimeline;
                                wxApi.sendReq(req);
                                ApplicationDelegate.getInstance().addShareObject(mShareObject);
                            }
                        });
                    }
                }).start();
                closePopWin();
                // The analytics event is logged only when cpType is non-empty, and cpType itself
                // is used as the event id.
                if (!TextUtils.isEmpty(mShareObject.cpType)) {
                    MobclickAgent.onEvent(mActivity, mShareObject.cpType);
                }
            }
        }

    }
}
