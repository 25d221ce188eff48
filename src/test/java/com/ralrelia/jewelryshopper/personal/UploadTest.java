/*
 * Drives the app under Robolectric against a local shop server to check image uploads from the
 * personal pages: the avatar, a refused upload, the WeChat QR code from personal info, and the QR
 * code asked for when a profile is incomplete. Each test opens the mine tab as a member and taps
 * its way to the chooser dialog's gallery entry. Steps.galleryThenCrop then answers the gallery
 * pick and the crop screen. The toast count is taken just before that, so toastAfter waits for the
 * upload's own toast. The checks then read both the server's member record and the signed-in user
 * the app holds.
 */
package com.ralrelia.jewelryshopper.personal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.ralrelia.jewelryshopper.activity.MainActivity;
import com.ralrelia.jewelryshopper.base.BaseWebPageFragment;
import com.ralrelia.jewelryshopper.module.login.fragment.QRCodeTipsFragment;
import com.ralrelia.jewelryshopper.module.login.fragment.WXQRCodeFragment4Login;
import com.ralrelia.jewelryshopper.module.personal.fragment.WXQRCodeFragment;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import shopserver.PersonalData;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives real Bitmap work, so the photo Steps writes is an actual JPEG that
 * the crop view can decode, and sameAs below compares real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {

    @Before
    public void startServer() throws Exception {
        // Started before each test on AppHost.PORT so the app's requests in that test reach it,
        // and stopped after it.
        ShopServer.start(AppHost.PORT);
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    /**
     * Reads the server's login record for this phone as JSON, so the tests see what the server
     * really saved after the app's upload.
     */
    private static JSONObject member(String phone) throws Exception {
        return new JSONObject(ShopServer.loginData(phone));
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndSaved() throws Exception {
        Fragment tab = Steps.personalTab("13800000001");
        Activity main = tab.getActivity();
        tab.getView().findViewById(R.id.iv_avatar).performClick();
        Steps.tapInDialog("从相册选择");
        // Counted after the dialog tap and before the upload, so toastAfter returns a toast raised
        // by the upload and not an earlier one.
        int toasts = ShadowToast.shownToastCount();
        Steps.galleryThenCrop(main);

        assertEquals("更新成功", Steps.toastAfter(toasts));
        String avatar = member("13800000001").getString("headPortrait");
        // The saved avatar must lie under the local server's upload path.
        assertTrue(avatar, avatar.startsWith("http://127.0.0.1:18080/qiniu/android/"));
        // The user held by ApplicationDelegate must carry the same URL, so the app updated its own
        // copy as well as the server's.
        assertEquals(avatar, ApplicationDelegate.getInstance().getUser().avatar);
        byte[] kept = Steps.download(avatar);
        // The first two bytes joined big-endian must give 0xFFD8, the JPEG start-of-image marker:
        // bytes FF and D8 give (0xFF << 8) | 0xD8 = 0xFFD8. The & 0xFF masks undo Java's signed
        // byte, which would turn FF into -1.
        assertEquals(0xFFD8, (kept[0] & 0xFF) << 8 | (kept[1] & 0xFF));
    }

    @Test
    public void refusedUploadSavesNothing() throws Exception {
        // Set before signing in; from then on the upload fails, as the failure toast below shows,
        // while the pick and crop still run as in the first test.
        PersonalData.staleUploadTokens();
        Fragment tab = Steps.personalTab("13800000001");
        tab.getView().findViewById(R.id.iv_avatar).performClick();
        Steps.tapInDialog("从相册选择");
        int toasts = ShadowToast.shownToastCount();
        Steps.galleryThenCrop(tab.getActivity());

        assertEquals("上传失败,请稍后再试!", Steps.toastAfter(toasts));
        // Both the server record and the app's user keep the empty avatar, so a failed upload
        // saves nothing anywhere.
        assertEquals("", member("13800000001").getString("headPortrait"));
        assertEquals("", ApplicationDelegate.getInstance().getUser().getAvatar());
    }

    @Test
    public void wechatQrCodeIsReplacedFromPersonalInfo() throws Exception {
        Fragment tab = Steps.personalTab("13800000001");
        ImageView avatar = tab.getView().findViewById(R.id.iv_avatar);
        Steps.tap(tab.getView(), "个人信息");
        AppHost.run(2000);
        AppHost.fragment().getView().findViewById(R.id.iv_qr_code).performClick();
        // The activity AppHost.run hands back is the QR code screen that starts the pick, so
        // galleryThenCrop is given it instead of the main activity.
        Activity qr = AppHost.run(2000);
        assertTrue(AppHost.fragment() instanceof WXQRCodeFragment);
        qr.findViewById(R.id.btn_upload).performClick();
        Steps.tapInDialog("从相册选择");
        int toasts = ShadowToast.shownToastCount();
        Steps.galleryThenCrop(qr);

        assertEquals("更新成功", Steps.toastAfter(toasts));
        // The QR code is saved in its own qrCode field under the same upload path, and the app's
        // user carries it too.
        String qrCode = member("13800000001").getString("qrCode");
        assertTrue(qrCode, qrCode.startsWith("http://127.0.0.1:18080/qiniu/android/"));
        assertEquals(qrCode, ApplicationDelegate.getInstance().getUser().qrCode);
        // The mine tab keeps the default avatar: the QR code is not shown in its place.
        AppHost.run(2000);
        // The avatar view was fetched before leaving the tab; the cast needs its drawable to still
        // be a BitmapDrawable, and sameAs checks size and every pixel.
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        assertTrue(shown.sameAs(((BitmapDrawable) avatar.getResources()
                .getDrawable(R.mipmap.ic_default_avatar)).getBitmap()));
    }

    @Test
    public void incompleteProfileIsAskedForTheQrCodeFirstAndUploadsIt() throws Exception {
        // A second member, for whom tapping tab index 1 brings up a dialog with a 去设置 choice
        // leading to the QR code tips page.
        Fragment tab = Steps.personalTab("13800000002");
        TabHost tabHost = tab.getActivity().findViewById(android.R.id.tabhost);
        tabHost.getTabWidget().getChildTabViewAt(1).performClick();
        Steps.tapInDialog("去设置");
        Activity tips = AppHost.run(2000);
        assertTrue(AppHost.fragment() instanceof QRCodeTipsFragment);
        // The tips page's button calls the "promotion" bridge with type 1.
        WebView web = ((PullToRefreshWebView) AppHost.fragment().getView().findViewById(R.id.webview)).getRefreshableView();
        ((BaseWebPageFragment.WebInterface) shadowOf(web).getJavascriptInterface("promotion")).onResponse("{\"type\":1}");
        // The bridge call above starts the gallery pick itself, so galleryThenCrop answers it from
        // the tips activity.
        int toasts = ShadowToast.shownToastCount();
        Steps.galleryThenCrop(tips);
        // After the upload the app moves to the login QR code fragment; the extra run lets that
        // switch happen before the check.
        AppHost.run(1000);
        assertTrue(AppHost.fragment() instanceof WXQRCodeFragment4Login);

        assertEquals("更新成功", Steps.toastAfter(toasts));
        // qrCode and returnCode are read from one fresh login record, so both reflect the server's
        // state after the upload.
        JSONObject member = member("13800000002");
        assertTrue(member.getString("qrCode").startsWith("http://127.0.0.1:18080/qiniu/android/"));
        assertEquals("102", member.getString("returnCode"));
        // 进入首页 on the login QR code page must lead back to MainActivity.
        Steps.tap(AppHost.fragment().getView(), "进入首页");
        assertTrue(AppHost.run(2000) instanceof MainActivity);
    }
}
