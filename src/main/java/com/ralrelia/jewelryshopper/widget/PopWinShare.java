/*
 * A PopupWindow that fills the screen, whose inflated layout carries a clickable mask, three share
 * buttons and a cancel row, all routed to onClick. The constructor registers the WeChat API with
 * the configured app id. Each share path reads mShareObject, so setShareObject must be called
 * first, or the WeChat buttons do nothing and the multi-photo button only closes the panel.
 * Closing by any path ends in the dismiss listener, which calls the OnCloseListener.
 */
package com.ralrelia.jewelryshopper.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.listener.OnCloseListener;
import com.ralrelia.jewelryshopper.model.ShareObject;
import com.ralrelia.jewelryshopper.module.home.fragment.MultiPhotoShareFragment;
import com.ralrelia.jewelryshopper.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

/**
 * Full-screen share panel shown at the bottom of mRootView: WeChat friend, WeChat timeline (hidden
 * until a subclass shows it) and multi-photo share. Tapping the dimmed area, Cancel or Back closes
 * it, and every close reaches the OnCloseListener.
 */
public class PopWinShare extends PopupWindow implements View.OnClickListener {
    /**
     * Protected so subclasses can reach the panel view, the WeChat API and the share data.
     */
    protected Activity mActivity;
    protected View mRootView;
    protected View mView;
    protected IWXAPI wxApi;
    protected ShareObject mShareObject;
    private OnCloseListener mOnCloseListener;

    public PopWinShare(Activity activity, View root) {
        super(activity);
        mActivity = activity;
        mRootView = root;
        mView = LayoutInflater.from(activity).inflate(R.layout.popwin_share, null);
        mView.findViewById(R.id.share_mask).setOnClickListener(this);
        mView.findViewById(R.id.share_btn_wx).setOnClickListener(this);
        mView.findViewById(R.id.share_btn_pyx).setOnClickListener(this);
        mView.findViewById(R.id.share_btn_multi).setOnClickListener(this);
        mView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        setContentView(mView);
        // Full-screen size lets the mask take every tap outside the buttons.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Giving the PopupWindow a background, together with focusability, lets it handle Back as
        // well as its own touches.
        setBackgroundDrawable(new ColorDrawable(0));
        // Runs on every dismissal, whatever its cause, so the OnCloseListener hears each close.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOnCloseListener != null) {
                    mOnCloseListener.onClose();
                }
            }
        });

        String appId = ShopConfiguration.getInstance().getWXAppId4Share();
        wxApi = WXAPIFactory.createWXAPI(activity, appId, true);
        wxApi.registerApp(appId);
    }

    public void setShareObject(ShareObject shareObject) {
        mShareObject = shareObject;
    }

    public void setMultiPhotoShareVisibility(int visibility) {
        mView.findViewById(R.id.share_btn_multi).setVisibility(visibility);
    }

    public void setContactShareVisibility(int visibility) {
        mView.findViewById(R.id.share_btn_wx).setVisibility(visibility);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }

    public void showShareWin() {
        // Shown at the bottom of mRootView's window, so mRootView must already be attached.
        showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
    }

    public void closePopWin() {
        // Only dismisses a panel that is showing, so closing it twice is harmless.
        if (isShowing()) {
            dismiss();
        }
    }

    public void shareToWX() {
        sendWebpage(ShareObject.SHARE_WX_FRIEND);
    }

    public void shareToTimeline() {
        sendWebpage(ShareObject.SHARE_WX_TIMELINE);
    }

    /**
     * Sends mShareObject as a web page: flag 1 to a chat, 2 to the timeline. The thumbnail is
     * loaded off the main thread; the request is then sent and the object queued on the main
     * thread. A missing or too-old WeChat only shows a toast.
     */
    private void sendWebpage(final int flag) {
        if (mShareObject == null) {
            return;
        }
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(mRootView.getContext(), R.string.toast_share_wx_nosetup, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!wxApi.isWXAppSupportAPI()) {
            Toast.makeText(mRootView.getContext(), R.string.toast_share_wx_update, Toast.LENGTH_SHORT).show();
            return;
        }
        // shareType is written onto the object itself, and it is this same object that is later
        // handed to ApplicationDelegate.
        final ShareObject shareObject = mShareObject;
        shareObject.shareType = flag;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = shareObject.webUrl;
                final WXMediaMessage msg = new WXMediaMessage(webpageObject);
                msg.title = shareObject.title;
                msg.description = shareObject.desc;
                if (!TextUtils.isEmpty(shareObject.imgUrl)) {
                    // loadImageSync blocks until the image is loaded, which is why this runs on
                    // its own thread. If the image fails to load, the message is sent without a
                    // thumbnail.
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(shareObject.imgUrl);
                    if (bitmap != null) {
                        // The image is cut down to a 100 by 100 thumbnail before it is turned into
                        // bytes.
                        msg.thumbData = Util.bmpToByteArray(ThumbnailUtils.extractThumbnail(bitmap, 100, 100), true);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The current time in milliseconds tags each request with its own
                        // transaction.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        req.scene = flag == ShareObject.SHARE_WX_FRIEND ? SendMessageToWX.Req.WXSceneSession
                                : SendMessageToWX.Req.WXSceneTimeline;
                        wxApi.sendReq(req);
                        ApplicationDelegate.getInstance().addShareObject(shareObject);
                    }
                });
            }
        }).start();
        // The panel closes right away, before the background thread finishes, so the
        // OnCloseListener may run before the request is sent.
        closePopWin();
        // The analytics event is logged under cpType only when cpType is set.
        if (!TextUtils.isEmpty(shareObject.cpType)) {
            MobclickAgent.onEvent(mActivity, shareObject.cpType);
        }
    }

    @Override
    public void onClick(View view) {
        // The multi-photo entry closes the panel even when there is nothing to share; the mask and
        // cancel row reach the default branch and only close it.
        switch (view.getId()) {
            case R.id.share_btn_wx:
                shareToWX();
                break;
            case R.id.share_btn_pyx:
                shareToTimeline();
                break;
            case R.id.share_btn_multi:
                if (mShareObject != null) {
                    MultiPhotoShareFragment.enter(mActivity, mShareObject);
                }
                closePopWin();
                break;
            default:
                closePopWin();
                break;
        }
    }
}
