/*
 * Hands push payloads to the push SDK's delivery call, runs the app's push service through Shell,
 * and taps the resulting notification to check where each pageId leads. pushAndTap builds the JSON
 * from a pageId and a raw JSON pageParam, then checks the newest notification's title, text,
 * channel and immutable content intent. It sends that intent and returns the fragment that ends up
 * in front. The routing tests need a signed-in main screen from Shell.startSaved first. The last
 * test opens the notifications screen directly with an array of products and checks which of them
 * get pages and where a page's button leads.
 */
package com.ralrelia.jewelryshopper.shell;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.MainActivity;
import com.ralrelia.jewelryshopper.activity.NotificationActivity;
import com.ralrelia.jewelryshopper.base.BaseWebPageFragment;
import com.ralrelia.jewelryshopper.base.PromotionWebFragment;
import com.ralrelia.jewelryshopper.model.GuideProduct;
import com.ralrelia.jewelryshopper.model.LabelProduct;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.model.ProductOrder;
import com.ralrelia.jewelryshopper.module.home.fragment.PanicBuyingFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductDetailFragment;
import com.ralrelia.jewelryshopper.module.order.fragment.CustomerOrderDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push and its routing by pageId; the notifications screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void startServer() throws Exception {
        ShopServer.start(AppHost.PORT);
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    /** Pushes a page to open, shows the app's notification and taps it; returns the fragment that opens. */
    private Fragment pushAndTap(int pageId, String pageParam) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // pageParam is spliced in as raw JSON, so callers pass an object literal; for example,
        // pageId 2 with {"id":"5001"} gives "data":{"pageId":2,"pageParam":{"id":"5001"}}.
        String payload = "{\"titleText\":\"新品推荐\",\"bodyText\":\"足金莲花吊坠到店\",\"messageContent\":{\"pushMessage\":"
                + "{\"pushType\":1,\"data\":{\"pageId\":" + pageId + ",\"pageParam\":" + pageParam + "}}}}";
        // The payload goes in as UTF-8 bytes so the Chinese title and body survive; delivery must
        // report true before the service is run.
        assertTrue(PushManager.getInstance().deliver(app, payload.getBytes("UTF-8")));
        Shell.runPushService();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The last notification is taken because one test pushes several in turn.
        Notification notification = shown.get(shown.size() - 1);
        assertEquals("新品推荐", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("足金莲花吊坠到店", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // What Android 8 and 12 ask before they show it.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // FLAG_IMMUTABLE is tested with a bitwise AND, since other flags may be set alongside it.
        assertTrue((shadowOf(notification.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        // Sending the content intent acts as the user's tap; 2000 ms of app time lets the target
        // screen open.
        notification.contentIntent.send();
        AppHost.run(2000);
        return AppHost.fragment();
    }

    @Test
    public void pushedProductOpensFromTheNotification() throws Exception {
        Shell.startSaved(Shell.PHONE);
        Fragment detail = pushAndTap(2, "{\"id\":\"5001\"}");
        assertTrue(detail instanceof ProductDetailFragment);
        // The detail fragment gets a Product under this key, with the id string "5001" turned into
        // goodsId 5001.
        assertEquals(5001L, ((Product) detail.getArguments().getSerializable("com.ralrelia.jewelryshop.Data")).goodsId);
    }

    @Test
    public void eachPushedPageLandsOnItsScreen() throws Exception {
        Shell.startSaved(Shell.PHONE);
        // pageId 1 opens a promotion web page, whose loaded URL has the mid parameter appended.
        Fragment web = pushAndTap(1, "{\"urlTitle\":\"金秋活动\",\"urlLink\":\"http://127.0.0.1:18080/h5/autumn.html\"}");
        assertTrue(web instanceof PromotionWebFragment);
        WebView view = Shell.find(web.getView(), WebView.class);
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/h5/autumn.html?mid=2001"));
        // The page's product link opens the product (one of the catalogue's, before any search).
        ((BaseWebPageFragment.WebInterface) shadowOf(view).getJavascriptInterface("promotion"))
                .onResponse("{\"type\":3,\"goodsId\":8001}");
        // Message type 3 with goodsId 8001 opens that product's detail page.
        AppHost.run(1500);
        assertTrue(AppHost.fragment() instanceof ProductDetailFragment);
        assertEquals("冰种满绿圆镯", ((TextView) AppHost.current().findViewById(R.id.tv_name)).getText().toString());

        // pageId 3 opens the order detail, and the order id string is passed through unchanged.
        Fragment order = pushAndTap(3, "{\"id\":\"JX201806010001\"}");
        assertTrue(order instanceof CustomerOrderDetailFragment);
        assertEquals("JX201806010001",
                ((ProductOrder) order.getArguments().getSerializable("com.ralrelia.jewelryshop.Data")).orderId);
        // pageId 4 needs no parameters, and an empty object opens the panic-buying screen.
        assertTrue(pushAndTap(4, "{}") instanceof PanicBuyingFragment);
    }

    @Test
    public void notificationScreenListsThePushedProducts() {
        MainActivity main = Shell.startSaved(Shell.PHONE);
        GuideProduct guide = new GuideProduct();
        // The guide's image is a drawable resource id written as a string.
        guide.imgUrl = String.valueOf(R.mipmap.ic_normal_guide_two);
        Product product = new Product();
        product.goodsId = 5001;
        product.goodsName = "足金莲花吊坠";
        product.consultantName = "林小美";
        // A label product gets no page of its own.
        NotificationActivity.enter(main, new Product[]{guide, new LabelProduct(), product});
        NotificationActivity screen = (NotificationActivity) AppHost.run(1000);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // Three products go in but only two pages come out, one for the guide and one for the
        // product.
        assertEquals(2, pager.getAdapter().getCount());
        // Page 1 is the product page; it is shown without animation and then given 300 ms of app
        // time.
        pager.setCurrentItem(1, false);
        AppHost.run(300);
        String shown = Shell.texts(pager);
        // The product page shows the product name and the consultant's name followed by 推荐.
        assertTrue(shown, shown.contains("足金莲花吊坠") && shown.contains("林小美推荐"));

        // The child at index 1 is taken as that page's view, and its check button opens the
        // product detail.
        pager.getChildAt(1).findViewById(R.id.tv_check).performClick();
        AppHost.run(1000);
        assertTrue(AppHost.fragment() instanceof ProductDetailFragment);
    }
}
