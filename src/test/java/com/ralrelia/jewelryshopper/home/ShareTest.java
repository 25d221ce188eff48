/*
 * Checks the product detail's share panel for product 6002: sharing the page to a chat or to the
 * timeline, and sharing chosen pictures with a caption. Each test starts the server, signs in on
 * the home feed and opens the detail through ProductDetailTest's helpers. Page shares are checked
 * through the ShareObject that ApplicationDelegate holds once WXEntryActivity is current. The
 * picture share is checked through the intent started for the timeline and the goodsShares record
 * on the server.
 */
package com.ralrelia.jewelryshopper.home;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.ShareObject;
import com.ralrelia.jewelryshopper.module.home.fragment.MultiPhotoShareFragment;
import com.ralrelia.jewelryshopper.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopData;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a product to WeChat (the stand-in) as a page, or as several pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class ShareTest {

    @Before
    public void openProduct() throws Exception {
        // The order matters: server, then home feed, then detail, as each step loads from the one
        // before.
        ShopServer.start(AppHost.PORT);
        Views.startOnHome();
        ProductDetailTest.openDetail(6002, false);
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    /** Taps the button of that id in the share panel now shown. */
    private static void tapInSharePanel(int id) {
        // The panel is a PopupWindow, so it is found through Robolectric's latest-popup record
        // rather than among the activity's views.
        Views.until("the share panel", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)
                .performClick();
    }

    @Test
    public void shareButtonSendsTheProductPageToAChat() {
        // btn_promotion in the bottom bar and iv_product_detail_promotion in the header both open
        // a panel with the share buttons.
        ProductDetailTest.view(R.id.btn_promotion).performClick();
        tapInSharePanel(R.id.share_btn_wx);
        // WeChat got the request and answered through the app's WXEntryActivity
        Views.until("WeChat's answer", () -> AppHost.current() instanceof WXEntryActivity);
        // The title joins the product name with the shop name, and webUrl is the server's h5 page
        // for id 6002 on port 18080.
        ShareObject sent = ApplicationDelegate.getInstance().getShareObject();
        assertEquals(ShareObject.SHARE_WX_FRIEND, sent.shareType);
        assertEquals("足金福字吊坠 瑞丽珠宝", sent.title);
        assertEquals("http://127.0.0.1:18080/h5/goods.html?id=6002", sent.webUrl);
    }

    @Test
    public void headerShareSendsTheProductPageToTheTimeline() {
        ProductDetailTest.view(R.id.iv_product_detail_promotion).performClick();
        tapInSharePanel(R.id.share_btn_pyx);
        Views.until("WeChat's answer", () -> AppHost.current() instanceof WXEntryActivity);
        ShareObject sent = ApplicationDelegate.getInstance().getShareObject();
        assertEquals(ShareObject.SHARE_WX_TIMELINE, sent.shareType);
        assertEquals("足金福字吊坠 瑞丽珠宝", sent.title);
    }

    @Test
    public void chosenPicturesGoToTheTimelineWithTheCaption() {
        ProductDetailTest.view(R.id.btn_promotion).performClick();
        tapInSharePanel(R.id.share_btn_multi);
        // Waits for MultiPhotoShareFragment's grid to lay out exactly three picture cells.
        Views.until("the three pictures", () -> AppHost.fragment() instanceof MultiPhotoShareFragment
                && ((GridView) ProductDetailTest.view(R.id.gv_product)).getChildCount() == 3);
        GridView grid = (GridView) ProductDetailTest.view(R.id.gv_product);

        View submit = ProductDetailTest.view(R.id.btn_submit);
        // Counted before any submit so the final check sees exactly one new share.
        int shares = ShopData.list("goodsShares").size();
        submit.performClick();
        // Submitting with nothing chosen shows a dialog asking for at least one picture, and
        // nothing is shared.
        assertTrue(Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请至少选择一张图片"));

        // Cells 0 and 2 are chosen, so the count reads 已选2张 and two streams are expected in the
        // intent.
        grid.getChildAt(0).performClick();
        grid.getChildAt(2).performClick();
        assertEquals("已选2张", ((android.widget.TextView) ProductDetailTest.view(R.id.tv_count)).getText().toString());
        ((EditText) ProductDetailTest.view(R.id.et_content)).setText("新款足金福字吊坠，欢迎到店看看");
        AppHost.run(1000); // past the double-click guard
        submit.performClick();
        // The timeline share starts an intent for a named component, with the caption in
        // Kdescription and the chosen pictures in EXTRA_STREAM.
        Intent timeline = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", timeline.getComponent().getClassName());
        assertEquals("新款足金福字吊坠，欢迎到店看看", timeline.getStringExtra("Kdescription"));
        assertEquals(2, timeline.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // The share reaches the server after the intent starts, so its arrival is waited for;
        // get(shares) is the first new element.
        Views.until("the share reported", () -> ShopData.list("goodsShares").size() == shares + 1);
        JsonObject share = ShopData.list("goodsShares").get(shares).getAsJsonObject();
        assertEquals(6002, share.get("goodsId").getAsLong());
        assertEquals(10001, share.get("memberId").getAsLong());
    }
}
