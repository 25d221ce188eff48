/*
 * Drives the panic-buying page under Robolectric, with a ShopServer started before and stopped
 * after each test on AppHost.PORT. Each UI test goes through openFromHomeCard, which waits first
 * for the tab strip to fill and then for a product text, so later reads of tabs() see a loaded
 * page. The expected tab labels are built by startOf from the same seeded panicSlots data the
 * server serves, so they follow whatever start times the seed holds. The last test parses canned
 * JSON and touches no screen.
 */
package com.ralrelia.jewelryshopper.home;

import android.view.ViewGroup;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.Product;
import com.ralrelia.jewelryshopper.module.home.fragment.PanicBuyingFragment;
import com.ralrelia.jewelryshopper.util.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import shopserver.ShopData;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The panic-buying page, one tab a sale slot, opened from the home feed's card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class PanicBuyingTest {

    @Before
    public void startServer() throws Exception {
        // Every test here, including the JSON-only one, runs with the server up; it must be
        // running before any screen opens, since the home feed is loaded from it.
        ShopServer.start(AppHost.PORT);
    }

    @After
    public void stopServer() {
        // Each test starts its own server on the same port, so each one is stopped here before the
        // next start.
        ShopServer.stop();
    }

    /**
     * Taps the home tab's clMore card, then waits twice; either wait fails with an AssertionError
     * after Views.until's 20 s.
     */
    private static void openFromHomeCard() {
        Views.startOnHome();
        Views.tab().getView().findViewById(R.id.clMore).performClick();
        Views.until("the sale tabs", () -> AppHost.fragment() instanceof PanicBuyingFragment
                && ((ViewGroup) Views.screen().findViewById(R.id.scrollable_tab)).getChildCount() > 0);
        // Waiting for a product text means the first tab's goods have arrived, not only the tab
        // labels.
        Views.until("the goods on sale", () -> Views.texts(Views.screen()).contains("钻石耳钉"));
    }

    /** Each tab's start time and state, as "HH:mm 状态". */
    private static List<String> tabs() {
        ViewGroup tabs = (ViewGroup) Views.screen().findViewById(R.id.scrollable_tab);
        List<String> shown = new ArrayList<>();
        // Each tab's first two shown texts are taken as its time and state; a tab showing fewer
        // than two texts would throw IndexOutOfBoundsException.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            List<String> texts = Views.texts(tabs.getChildAt(i));
            shown.add(texts.get(0) + " " + texts.get(1));
        }
        return shown;
    }

    private static String startOf(int activeId) {
        // The array is indexed by id minus 701: id 702 reads element 1 and id 704 reads element 3;
        // startTime is epoch milliseconds, formatted in the default time zone, for example as
        // 09:30.
        long start = ShopData.list("panicSlots").get(activeId - 701).getAsJsonObject().get("startTime").getAsLong();
        return new SimpleDateFormat("HH:mm").format(new Date(start));
    }

    @Test
    public void cardOpensOneTabForEachSaleNotEnded() {
        openFromHomeCard();
        // Element 0 of the seed (id 701) is not expected here; the three tabs come in slot order,
        // each with its state text.
        assertEquals(Arrays.asList(startOf(702) + " 正在抢购", startOf(703) + " 下期预告",
                startOf(704) + " 明日开抢"), tabs());
        List<String> texts = Views.texts(Views.screen());
        assertTrue(texts.containsAll(Arrays.asList("足金小金豆", "足金貔貅吊坠", "钻石耳钉")));
    }

    @Test
    public void aSaleThatEndsDropsItsTab() {
        // Sale 702 is set to end 20000 ms from now, so the page first opens with it still running
        // and shows three tabs.
        ShopData.endSaleIn(702, 20000);
        openFromHomeCard();
        assertEquals(3, tabs().size());
        // Running 20 s of app time takes the countdown past that end, after which only the two
        // later slots keep tabs.
        AppHost.run(20000);
        assertEquals(Arrays.asList(startOf(703) + " 下期预告", startOf(704) + " 明日开抢"), tabs());
        // The pages follow their tabs: the ended sale's page goes, the next sale's shows.
        Views.until("the next sale's goods", () -> Views.texts(Views.screen()).contains("足金宝宝手镯"));
        assertFalse(Views.texts(Views.screen()).contains("足金貔貅吊坠"));
    }

    @Test
    public void cannedPanicGoodsParseIntoFourProducts() throws Exception {
        // The canned DATA_PANIC JSON is parsed directly, without the server: element 1 has five
        // middle images, and element 3's name keeps its prefix before the '#'.
        List<Product> goods = JsonUtils.parseJson2List(com.ralrelia.jewelryshopper.model.Test.DATA_PANIC, Product.class);
        assertEquals(4, goods.size());
        assertEquals(5, goods.get(1).middleImageUrls.length);
        assertEquals("56.3#【翠云透丝菲菲镯】天然A货，权威证书，工厂直营价，源头优质严选！", goods.get(3).goodsName);
    }
}
