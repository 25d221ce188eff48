/*
 * Checks the home tab's feed under Robolectric, signed in as 13800000001 against a local
 * ShopServer, using the Views helpers to read what is shown. Every test starts from a loaded home
 * tab and waits with Views.until for anything the app loads over the network, because answers
 * arrive asynchronously. The feed's ListView is reached through PullToRefreshListView, and its
 * rows, entry images, banners and category tiles are found by id or by text. Some tests change the
 * server's data through ShopData first, then pull the list down or wait, and check that the feed
 * is rebuilt once with each section appearing a single time.
 */
package com.ralrelia.jewelryshopper.home;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.PromotionWebFragment;
import com.ralrelia.jewelryshopper.base.RecommonedEnterWebFragment;
import com.ralrelia.jewelryshopper.model.FilterItem;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.module.home.fragment.BannerTwinsProductFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.HomeTabFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductSearchFragment;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import shopserver.ShopData;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home tab's feed, its refresh, and where its banners and category tiles lead. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class HomeFeedTest {

    @Before
    public void startSignedIn() throws Exception {
        ShopServer.start(AppHost.PORT);
        Views.startOnHome();
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    /**
     * A ListView keeps views only for rows inside its height, so the tall screen set by the
     * class's Config lets the lower sections of the feed exist as children.
     */
    private static ListView feed() {
        return ((PullToRefreshListView) Views.tab().getView().findViewById(R.id.lv_product)).getRefreshableView();
    }

    /** The rows showing an entry image: the training entry, then the activity entry. */
    private static List<View> entries() {
        // feed() is looked up again on each pass. Only rows whose layout has iv_activity_enter are
        // counted, kept in list order.
        List<View> entries = new ArrayList<>();
        for (int i = 0; i < feed().getChildCount(); i++) {
            if (feed().getChildAt(i).findViewById(R.id.iv_activity_enter) != null) {
                entries.add(feed().getChildAt(i));
            }
        }
        return entries;
    }

    @Test
    public void homeTabShowsEverySectionOfTheFeed() {
        assertTrue(Views.tab() instanceof HomeTabFragment);
        View home = Views.tab().getView();
        // The entries and the lottery icon appear after the rest of the feed, so the test waits
        // for both before reading texts.
        Views.until("the entries and the lottery icon",
                () -> entries().size() == 2 && home.findViewById(R.id.ivLottery).isShown());
        List<String> texts = Views.texts(home);
        // banners, categories, the panic-buying card with the slot on sale, the two entry images,
        // the lottery icon, then today's new products, the newest first
        assertEquals(3, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
        // Texts from the categories, the panic-buying card and today's new products must all
        // appear. The product 足金四叶草吊坠 must come after its header and before 足金福字吊坠, newest first.
        assertTrue(texts.containsAll(Arrays.asList("黄金吊坠", "珍珠耳饰", "每日抢购", "距结束", "足金小金豆",
                "钻石耳钉", "今日上新")));
        assertTrue(texts.indexOf("足金四叶草吊坠") > texts.indexOf("今日上新"));
        assertTrue(texts.indexOf("足金四叶草吊坠") < texts.indexOf("足金福字吊坠"));
    }

    private static void pullDown() {
        View list = Views.tab().getView().findViewById(R.id.lv_product);
        // Sends one gesture of four events, 20 ms apart, at the list's horizontal middle: down at
        // y 10, a small move to 40, a move to 10 plus the pull, and up at that point.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // The pull is 150 dp converted to pixels (60 × 2.5). For example, at density 1 it is 150
        // px, which puts the last two events at y 160.
        float pull = 60 * 2.5f * list.getResources().getDisplayMetrics().density;
        float[] ys = {10, 40, 10 + pull, 10 + pull};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0));
        }
    }

    @Test
    public void pullingDownReloadsTheWholeFeed() {
        // ShopData.shelveAgain changes the server's data before the pull, so a reloaded feed must
        // show the product 足金新品吊坠.
        ShopData.shelveAgain(6001, 6101, "足金新品吊坠");
        pullDown();
        Views.until("the feed again with the new product", () -> Views.texts(Views.tab().getView())
                .containsAll(Arrays.asList("足金新品吊坠", "每日抢购", "黄金吊坠")) && entries().size() == 2);
        List<String> texts = Views.texts(Views.tab().getView());
        // The new product sits right after the today's-new header, and each section appears once,
        // so the refresh replaces the feed rather than appending to it. The banner pager still has
        // 3 pages.
        assertTrue(texts.indexOf("足金新品吊坠") == texts.indexOf("今日上新") + 1);
        assertEquals(1, Collections.frequency(texts, "每日抢购"));
        assertEquals(1, Collections.frequency(texts, "黄金吊坠"));
        assertEquals(3, ((ViewPager) Views.tab().getView().findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void theEndOfTheCardsSaleReloadsTheFeedOnce() {
        // endSaleIn(702, 10000) is set on the server. After the pull the app runs for 12000,
        // longer than that 10000, before the feed is checked.
        ShopData.endSaleIn(702, 10000);
        pullDown();
        AppHost.run(12000);
        Views.until("the feed after the sale", () -> Views.texts(Views.tab().getView())
                .containsAll(Arrays.asList("每日抢购", "黄金吊坠", "今日上新")) && entries().size() == 2);
        List<String> texts = Views.texts(Views.tab().getView());
        // Each section appears once, so the end of the sale rebuilds the feed a single time,
        // without duplicates.
        assertEquals(1, Collections.frequency(texts, "黄金吊坠"));
        assertEquals(1, Collections.frequency(texts, "今日上新"));
    }

    /** Shows the banner page at that position and taps it. */
    private static void tapBanner(View home, int position) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // The jump is not animated, and the short run lets the pager lay out the new page.
        pager.setCurrentItem(position, false);
        AppHost.run(200);
        // ViewPager also keeps neighbouring pages as children, so the page shown is the child
        // whose left edge equals the pager's scroll offset, not the child at that index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no banner page shown");
    }

    @Test
    public void bannerOpensItsProductsOrItsWebPage() {
        View home = Views.tab().getView();
        tapBanner(home, 0);
        // Banner 0 leads to a product page listing only its own products: 钻石耳钉 from the home feed
        // is absent.
        Views.until("the banner's products", () -> AppHost.fragment() instanceof BannerTwinsProductFragment
                && Views.texts(Views.screen()).contains("足金小金豆"));
        List<String> texts = Views.texts(Views.screen());
        assertTrue(texts.contains("夏日黄金节"));
        assertTrue(texts.containsAll(Arrays.asList("足金莲花吊坠", "足金福字吊坠", "足金小金豆")));
        assertTrue(!texts.contains("钻石耳钉"));

        // Banner 2 opens a web page instead; its PromotionItem is read from the fragment arguments
        // under the key the app uses.
        tapBanner(home, 2);
        Views.until("the banner's page", () -> AppHost.fragment() instanceof PromotionWebFragment);
        PromotionItem item = (PromotionItem) AppHost.fragment().getArguments().getSerializable("com.ralrelia.jewelryshop.Data");
        assertTrue(item.H5url.startsWith("http://127.0.0.1:18080/h5/promotion/new.html"));
    }

    @Test
    public void categoryTileOpensTheSearchForItsCategory() {
        View name = Views.withText(Views.tab().getView(), "黄金手镯");
        // The click goes to the tile's row view, the direct child of the RecyclerView, found by
        // climbing up from the text.
        while (!(name.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            name = (View) name.getParent();
        }
        name.performClick();
        Views.until("the search", () -> AppHost.fragment() instanceof ProductSearchFragment);
        FilterItem item = (FilterItem) AppHost.fragment().getArguments().getSerializable("com.ralrelia.jewelryshop.FilterItem");
        // The search receives category 黄金 and style 手镯 for the tile 黄金手镯, with searchType 1.
        assertEquals("黄金", item.cateName);
        assertEquals("手镯", item.style);
        assertEquals(1, item.searchType);
    }

    @Test
    public void trainingEntryOpensTheRecommendationsForThisClerk() {
        Views.until("the training entry", () -> !entries().isEmpty());
        // The first entry row is the training entry. Its page URL carries the signed-in clerk's
        // userId 10001 and mid 2001.
        entries().get(0).performClick();
        Views.until("the recommendations page", () -> AppHost.fragment() instanceof RecommonedEnterWebFragment);
        PromotionItem item = (PromotionItem) AppHost.fragment().getArguments().getSerializable("com.ralrelia.jewelryshop.Data");
        assertTrue(item.H5url, item.H5url.contains("recommendProducts.html?userId=10001&mid=2001"));
    }
}
