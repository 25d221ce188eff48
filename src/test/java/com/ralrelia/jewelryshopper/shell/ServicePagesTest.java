/*
 * Checks the customer service entry on the personal tab with and without a network, the generic
 * web page host, and the image gallery's paging, long-press save and tap zoom. Gestures are
 * MotionEvents dispatched straight to the PhotoView, with both halves of a gesture sharing one
 * down time. The main looper is advanced through AppHost.run or Robolectric's looper shadow, so
 * gestures that depend on timing are recognised. currentPhoto finds the page the ViewPager shows
 * by matching a child's left edge to the pager's scroll offset.
 */
package com.ralrelia.jewelryshopper.shell;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.qiyukf.unicorn.api.ServiceChatActivity;
import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.activity.CommonWebFragmentActivity;
import com.ralrelia.jewelryshopper.activity.GalleryActivity;
import com.ralrelia.jewelryshopper.activity.MainActivity;
import com.ralrelia.jewelryshopper.base.BaseWebPageFragment;
import com.ralrelia.jewelryshopper.base.CommonWebPageFragment;
import com.ralrelia.jewelryshopper.photoview.PhotoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer service, web pages, the gallery. */
@RunWith(RobolectricTestRunner.class)
public class ServicePagesTest {

    @Before
    public void startServer() throws Exception {
        ShopServer.start(AppHost.PORT);
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    @Test
    public void customerServiceOpensTheChat() {
        MainActivity main = Shell.startSaved(Shell.PHONE);
        // Tab 3 is the personal tab, which holds the customer service entry.
        Shell.clickTab(main, 3);
        main.findViewById(R.id.clCustomerService).performClick();
        Activity chat = AppHost.run(1000);
        // The chat activity comes from the customer service library and shows the app's service
        // name and the entry it was opened from.
        assertTrue(chat instanceof ServiceChatActivity);
        String shown = Shell.texts(chat.getWindow().getDecorView());
        assertTrue(shown, shown.contains("星河客服") && shown.contains("来自：客服专区"));
    }

    @Test
    public void customerServiceWithoutNetworkShowsTheAppsDialog() {
        MainActivity main = Shell.startSaved(Shell.PHONE);
        Shell.clickTab(main, 3);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.clCustomerService).performClick();
        // No chat opens; the main screen stays on top and shows the app's own retry dialog
        // instead.
        assertSame(main, AppHost.run(500));
        assertEquals("网络状况不佳，请重试!", Shell.text(Shell.dialogWith(main, R.id.tv_confirm), R.id.tv_title));
    }

    @Test
    public void webPageLoadsItsUrlAndClosesOnThePagesCall() {
        MainActivity main = Shell.startSaved(Shell.PHONE);
        // The host is given the URL and the title it shows in its bar.
        CommonWebPageFragment.enter(main, "http://127.0.0.1:18080/h5/train/answer.html", "留言问答");
        Activity page = AppHost.run(1000);
        assertTrue(page instanceof CommonWebFragmentActivity);
        assertTrue(Shell.texts(page.getWindow().getDecorView()).contains("留言问答"));
        WebView web = Shell.find(page.getWindow().getDecorView(), WebView.class);
        // The host appends commissionFlag to the URL it loads.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/h5/train/answer.html?commissionFlag="));
        ((BaseWebPageFragment.ExitWebInterface) shadowOf(web).getJavascriptInterface("exitWebView")).onResponse("");
        // The page's exitWebView call finishes the host activity.
        assertTrue(page.isFinishing());
    }

    @Test
    public void galleryPagesZoomsClosesAndSavesOnLongPress() {
        MainActivity main = Shell.startSaved(Shell.PHONE);
        GalleryActivity.entryGallery(main, new ArrayList<>(Arrays.asList("drawable://" + R.mipmap.ic_normal_guide_two,
                "drawable://" + R.mipmap.ic_normal_guide_three, "drawable://" + R.mipmap.ic_normal_guide_four)), 1);
        Activity gallery = AppHost.run(1000);
        TextView indicator = (TextView) gallery.findViewById(R.id.tv_indicator);
        assertEquals("2/3", indicator.getText().toString());
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.vp);
        // Jumping to the last page without animation updates the indicator to 3/3.
        pager.setCurrentItem(2, false);
        AppHost.run(300);
        assertEquals("3/3", indicator.getText().toString());
        // currentPhoto finds the PhotoView on the page now shown, so the gestures go to the
        // visible image.
        PhotoView photo = currentPhoto(pager);

        // Long press: the save menu, then the picture in the app's image folder.
        long down = SystemClock.uptimeMillis();
        // Holding for 700 ms is longer than Android's default long-press timeout of 500 ms, so the
        // up completes a long press rather than a tap.
        touch(photo, MotionEvent.ACTION_DOWN, down);
        AppHost.run(700);
        touch(photo, MotionEvent.ACTION_UP, down);
        // The save menu is found by its container, and its first child is the save entry.
        Dialog menu = Shell.dialogWith(gallery, R.id.container);
        ((ViewGroup) menu.findViewById(R.id.container)).getChildAt(0).performClick();
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        // Saving writes exactly one file into the app's image folder.
        assertEquals(1, new File(ShopConfiguration.getInstance().getImageFolder()).list().length);

        // Double tap zooms in; a tap zooms out, the next one closes.
        tap(photo);
        // Only 100 ms pass between the taps, well inside the default double-tap window, so the
        // second tap completes a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(photo);
        // 800 ms lets the zoom animation finish before the scale is read.
        AppHost.run(800);
        assertTrue(photo.getScale() > photo.getMinimumScale());
        tap(photo);
        AppHost.run(800);
        // A single tap while zoomed returns to the minimum scale, within a tolerance of 0.01.
        assertEquals(photo.getMinimumScale(), photo.getScale(), 0.01f);
        assertFalse(gallery.isFinishing());
        // A single tap at minimum scale closes the gallery.
        tap(photo);
        AppHost.run(800);
        assertTrue(gallery.isFinishing());
    }

    private static PhotoView currentPhoto(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page shown is the child whose left edge equals the pager's scroll offset; null
            // if none matches.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (PhotoView) pager.getChildAt(i).findViewById(R.id.photoview);
            }
        }
        return null;
    }

    private static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down);
        touch(view, MotionEvent.ACTION_UP, down);
    }

    private static void touch(View view, int action, long downTime) {
        // Each event lands at (100, 100) with meta state 0, and its event time is now.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 100, 100, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled back into MotionEvent's pool once it has been dispatched.
        event.recycle();
    }
}
