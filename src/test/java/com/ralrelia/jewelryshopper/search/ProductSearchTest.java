/*
 * Checks the search results screen against the local shop server: paging in twenties, sorting by
 * price and by latest, the shape filter bar and the filter drawer. Each test searches from the
 * search page through SearchSteps.search. It then waits with SearchSteps.eventually for the
 * network answers before reading names and prices from the list. CODE is the bar code prefix
 * shared by a known set of the server's products, so searching for it returns 24 rows, as the
 * first test checks.
 */
package com.ralrelia.jewelryshopper.search;

import android.app.Activity;
import android.view.View;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.module.home.fragment.NewSearchConditionFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The search results page, its paging, sorting, filter bar and filter drawer. */
@RunWith(RobolectricTestRunner.class)
public class ProductSearchTest {

    /** The stand-in's search products carry bar codes 69208001 to 69208024. */
    private static final String CODE = "69208";

    @Before
    public void startServer() throws Exception {
        ShopServer.start(AppHost.PORT);
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    @Test
    public void resultsComeInPagesOfTwentyAndARowOpensTheProduct() {
        Activity results = SearchSteps.search(SearchSteps.searchPage(), CODE);
        SearchSteps.eventually(() -> assertEquals(20, SearchSteps.names(results).size()));

        // The first load shows 20 rows; scrolling to the end loads the next page with the last 4,
        // for 24 in all.
        SearchSteps.scrollToEnd(results);
        SearchSteps.eventually(() -> assertEquals(24, SearchSteps.names(results).size()));
        assertEquals("足金转运珠尾戒", SearchSteps.names(results).get(23));
        // Only the paging toast's ending, /6, is checked.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("/6"));

        // Tapping the first row's name opens the product detail page.
        SearchSteps.tap(results.getWindow().getDecorView(), SearchSteps.names(results).get(0));
        AppHost.run(500);
        assertTrue(AppHost.fragment() instanceof ProductDetailFragment);
    }

    @Test
    public void priceSortsUpThenDownAndLatestPutsTheNewestFirst() {
        Activity results = SearchSteps.search(SearchSteps.searchPage(), CODE);
        SearchSteps.eventually(() -> assertEquals(20, SearchSteps.names(results).size()));

        // The first tap on the price control sorts ascending: 1580 must come first, and the 20
        // prices must equal their own sorted copy.
        results.findViewById(R.id.price_filter).performClick();
        SearchSteps.eventually(() -> assertEquals(1580.0, SearchSteps.prices(results).get(0), 0));
        List<Double> prices = SearchSteps.prices(results);
        List<Double> up = new ArrayList<>(prices);
        Collections.sort(up);
        assertEquals(20, prices.size());
        assertEquals(up, prices);

        results.findViewById(R.id.price_filter).performClick();
        // A second tap reverses the order, putting 128000 first.
        SearchSteps.eventually(() -> assertEquals(128000.0, SearchSteps.prices(results).get(0), 0));

        // Latest puts these three first, and the list still holds 20 rows, so the sort reloads the
        // first page rather than adding to it.
        results.findViewById(R.id.cb_latest).performClick();
        SearchSteps.eventually(() -> assertEquals(Arrays.asList("足金转运珠尾戒", "豆种平安扣", "糯种紫罗兰圆镯"),
                SearchSteps.names(results).subList(0, 3)));
        assertEquals(20, SearchSteps.names(results).size());
    }

    @Test
    public void theFilterBarNarrowsTheResultsToAShape() {
        Activity results = SearchSteps.search(SearchSteps.searchPage(), CODE);
        // The header's 形状 entry opens the shape choices in the content area; picking 贵妃镯 leaves
        // only the two bangles of that shape.
        SearchSteps.tap(results.findViewById(R.id.searchFilterHeader), "形状");
        SearchSteps.tap(results.findViewById(R.id.searchFilterContent), "贵妃镯");
        SearchSteps.eventually(() -> assertEquals(Arrays.asList("糯种飘花贵妃镯", "豆种飘花贵妃镯"),
                SearchSteps.names(results)));
    }

    @Test
    public void theFilterDrawerSearchesWithItsConditions() {
        // Searches the word 翡翠 instead of CODE, and waits for 冰种平安扣 so the list is known to be
        // loaded before filtering.
        Activity results = SearchSteps.search(SearchSteps.searchPage(), "翡翠");
        SearchSteps.eventually(() -> assertTrue(SearchSteps.names(results).contains("冰种平安扣")));
        // Here cb_in_stock opens the filter drawer, whose right pane holds the same condition
        // fragment the filter page uses.
        results.findViewById(R.id.cb_in_stock).performClick();
        AppHost.run(500);
        assertTrue(AppHost.fragment().getChildFragmentManager().findFragmentById(R.id.rightpane)
                instanceof NewSearchConditionFragment);

        View pane = results.findViewById(R.id.rightpane);
        SearchSteps.tap(pane, "挂件");
        SearchSteps.tap(pane, "平安扣");
        // With 仅看有货 added to 挂件 and 平安扣, both 平安扣 pendants remain, in this order.
        SearchSteps.tap(pane, "仅看有货");
        SearchSteps.tap(pane, "确定");
        SearchSteps.eventually(() -> assertEquals(Arrays.asList("豆种平安扣", "冰种平安扣"), SearchSteps.names(results)));
    }
}
