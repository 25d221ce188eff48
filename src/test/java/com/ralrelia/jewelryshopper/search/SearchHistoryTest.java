/*
 * Drives the search history page under Robolectric against a local shop server that is started
 * before and stopped after each test, with every step going through SearchSteps. Each test opens
 * the page from a signed-in home tab, types or presses the keyboard's search key, then reads
 * history rows or result rows straight from the list adapters. Going back to the page pauses and
 * resumes it, and that is when the tests read its history. The tests check that words are kept
 * newest first, ten at most, and can be removed one at a time or all at once, that an empty word
 * is not kept, and that price and ring-size words offer suggestions that open filtered results.
 */
package com.ralrelia.jewelryshopper.search;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductSearchFragment;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The search history page opened from the home tab's search box. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    @Before
    public void startServer() throws Exception {
        // The server listens on AppHost.PORT for each test and is stopped in @After, so the next
        // test can start it again on the same port.
        ShopServer.start(AppHost.PORT);
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    @Test
    public void searchShowsResultsAndKeepsTheWordInHistoryUntilDeleted() {
        Activity page = SearchSteps.searchPage();
        // search returns whatever screen shows after 1500 ms of app time, which here is the
        // results screen.
        Activity results = SearchSteps.search(page, "冰种");

        assertTrue(AppHost.fragment() instanceof ProductSearchFragment);
        // Results arrive from the server asynchronously, so the block is retried for up to 20 s.
        // The isEmpty check stops a search that found nothing from passing the loop below without
        // checking any name.
        SearchSteps.eventually(() -> {
            List<String> names = SearchSteps.names(results);
            assertFalse(names.isEmpty());
            for (String name : names) {
                assertTrue(name, name.contains("冰种"));
            }
        });
        // Finishing the results screen, then pausing and resuming the page, stands in for pressing
        // Back.
        SearchSteps.backTo(results, page);
        assertEquals(Arrays.asList("冰种"), SearchSteps.history(page));

        // getRefreshableView unwraps the real ListView, so its adapter can build rows that can be
        // clicked.
        ListView rows = ((PullToRefreshListView) page.findViewById(R.id.lv_history)).getRefreshableView();
        // The history holds one word, so row 0 is that word; its delete area removes it.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ll_delete).performClick();
        AppHost.run(200);
        assertEquals(Arrays.asList(), SearchSteps.history(page));
        // The history is also stored in preferences under this key, and removing the last word
        // leaves an empty string.
        assertEquals("", AppPref.getStringByKey("SEARCH_HISTORY_10001"));
    }

    @Test
    public void historyKeepsTheTenNewestWordsAndClearsAllAfterConfirming() {
        Activity page = SearchSteps.searchPage();
        // Eleven searches, one more than the history keeps, each followed by Back so the page
        // records the word.
        for (int i = 1; i <= 11; i++) {
            Activity results = SearchSteps.search(page, "词" + i);
            SearchSteps.backTo(results, page);
        }
        // The newest word comes first, and the oldest, 词1, is the one dropped.
        assertEquals(Arrays.asList("词11", "词10", "词9", "词8", "词7", "词6", "词5", "词4", "词3", "词2"),
                SearchSteps.history(page));

        ListView rows = ((PullToRefreshListView) page.findViewById(R.id.lv_history)).getRefreshableView();
        // Position 10 is one past the ten word rows: the row that carries the clear-all button.
        rows.getAdapter().getView(10, null, rows).findViewById(R.id.ll_clear_history).performClick();
        // Clear-all only takes effect after the confirm button in the dialog it opens is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        AppHost.run(200);
        assertEquals(Arrays.asList(), SearchSteps.history(page));
        assertEquals("", AppPref.getStringByKey("SEARCH_HISTORY_10001"));
    }

    @Test
    public void aWordSearchedOnTheResultsPageIsInTheHistoryOnReturn() {
        Activity page = SearchSteps.searchPage();
        Activity results = SearchSteps.search(page, "翡翠");
        // A search started from the results screen also ends up in the history, ahead of the
        // earlier word.
        SearchSteps.search(results, "黄金");
        SearchSteps.backTo(results, page);
        assertEquals(Arrays.asList("黄金", "翡翠"), SearchSteps.history(page));
    }

    @Test
    public void anEmptyKeywordListsTheCatalogueAndIsNotKept() {
        Activity page = SearchSteps.searchPage();
        Activity results = SearchSteps.search(page, "");

        // An empty word lists unfiltered goods, exactly 20 rows.
        SearchSteps.eventually(() -> assertEquals(20, SearchSteps.names(results).size()));
        SearchSteps.backTo(results, page);
        assertEquals(Arrays.asList(), SearchSteps.history(page));
    }

    @Test
    public void aPriceWordSuggestsAPriceCeilingThatNarrowsTheResultsToGoodsInStock() {
        Activity page = SearchSteps.searchPage();
        // Text is only typed, with no search key pressed; the suggestions under the box need 500
        // ms of app time to appear.
        SearchSteps.type(page, "2千");
        AppHost.run(500);
        TextView ceiling = page.findViewById(R.id.tvPriceGuideDown);
        // "2千" is read as 2 × 1000 = 2000.
        assertEquals("2000元以内的商品", ceiling.getText().toString());

        ceiling.performClick();
        Activity results = AppHost.run(1500);
        SearchSteps.eventually(() -> assertTrue(SearchSteps.names(results).contains("豆种平安扣")));
        // This item would fit the ceiling, but it is sold out and must not be listed.
        assertFalse("sold out", SearchSteps.names(results).contains("足金素圈戒指"));
        // prices strips every character but digits and dots before parsing, and each result must
        // cost 2000 or less.
        for (double price : SearchSteps.prices(results)) {
            assertTrue(String.valueOf(price), price <= 2000);
        }
    }

    @Test
    public void fortyAndAPriceBeyondTheIntRangeSuggestPriceCeilings() {
        Activity page = SearchSteps.searchPage();
        TextView ceiling = page.findViewById(R.id.tvPriceGuideDown);
        SearchSteps.type(page, "40");
        AppHost.run(500);
        assertEquals("40元以内的商品", ceiling.getText().toString());

        // 300000万 = 300000 × 10000 = 3,000,000,000, which is above Integer.MAX_VALUE
        // (2,147,483,647); the test only requires that the suggestion still opens a non-empty
        // list.
        SearchSteps.type(page, "300000万");
        AppHost.run(500);
        ceiling.performClick();
        Activity results = AppHost.run(1500);
        SearchSteps.eventually(() -> assertFalse(SearchSteps.names(results).isEmpty()));
    }

    @Test
    public void aRingSizeWordSuggestsRingsOfThatSize() {
        Activity page = SearchSteps.searchPage();
        SearchSteps.type(page, "12");
        AppHost.run(500);
        // The same number can be read as a ring size, and then the size suggestion shows it.
        assertEquals("12圈口的商品", ((TextView) page.findViewById(R.id.tvSizeGuide)).getText().toString());

        // tap climbs from the text view to the nearest parent that has a click listener, here the
        // chip for that kind of ring.
        SearchSteps.tap(page.findViewById(R.id.searchSizeGuideView), "女戒");
        Activity results = AppHost.current();
        SearchSteps.eventually(() -> assertEquals(Arrays.asList("冰种蛋面女戒"), SearchSteps.names(results)));
    }
}
