/*
 * Opens the self-operated goods screen, the lottery, activity and recommendation web pages, and
 * the stage recommendation list from a signed-in home tab, against a local shop server. A web page
 * is checked by the URL its WebView last loaded, found by a depth-first search of the view tree in
 * webView. A feed row is found in tapFeedRow by the presenter type of its adapter item, retrying
 * until the feed has loaded. Data from the server arrives asynchronously, so every count and list
 * check goes through SearchSteps.eventually.
 */
package com.ralrelia.jewelryshopper.search;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.base.CommonWebPageFragment;
import com.ralrelia.jewelryshopper.base.RecommonedEnterWebFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.ActivityEnterWebFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.LotteryEnterWebFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.SelfProductFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.StageRecomendProductFragment;
import com.ralrelia.jewelryshopper.module.home.presenter.ActivityEnterPresenter;
import com.ralrelia.jewelryshopper.module.home.presenter.RecommendProductsEnterPresenter;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Self-operated goods; the activity, lottery and recommendation web pages and stage recommendations. */
@RunWith(RobolectricTestRunner.class)
public class SelfGoodsAndWebPagesTest {

    /**
     * The clerk's ids in query-string form. The lottery URL must contain them exactly; the
     * recommendation URL is only checked for containing them.
     */
    private static final String IDS = "userId=10001&mid=2001&shopId=301";

    @Before
    public void startServer() throws Exception {
        ShopServer.start(AppHost.PORT);
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    @Test
    public void selfGoodsShowATabPerClassAndEachTabItsGoods() {
        // The generic fragment host is given the fragment's class name and no arguments.
        CommonFragmentActivity.enter(SearchSteps.home(), SelfProductFragment.class.getName(), null);
        Activity screen = AppHost.run(1500);
        TabLayout tabs = screen.findViewById(R.id.tabs);
        // The tabs come from the server, so the check waits until exactly two have been added.
        SearchSteps.eventually(() -> assertEquals(2, tabs.getTabCount()));
        assertEquals("黄金手镯", tabs.getTabAt(0).getText().toString());
        SearchSteps.eventually(() -> assertEquals(Arrays.asList("足金古法手镯", "足金硬金手镯", "足金古法福字手镯"),
                FilterTest.shownPage(screen)));
        // The goods are on sale: a price shows, not 暂不销售.
        assertNull(SearchSteps.withText(screen.getWindow().getDecorView(), "暂不销售"));

        // Selecting the second tab must replace the shown goods with that tab's three items, in
        // order.
        tabs.getTabAt(1).select();
        SearchSteps.eventually(() -> assertEquals(Arrays.asList("足金福袋吊坠", "足金生肖鼠吊坠", "足金生肖狗吊坠"),
                FilterTest.shownPage(screen)));
    }

    @Test
    public void activityLotteryAndRecommendationPagesOpenWithTheClerksIds() {
        Activity home = SearchSteps.home();
        home.findViewById(R.id.ivLottery).performClick();
        Activity lottery = AppHost.run(1000);
        assertTrue(AppHost.fragment() instanceof LotteryEnterWebFragment);
        // The lottery URL is the fixed page with the ids and commissionFlag=0 appended, and
        // nothing else.
        assertEquals("https://www.shop.example/h5/lottery.html?" + IDS + "&commissionFlag=0", loadedUrl(lottery));

        // The activity page is built on the test server's port, with the same ids and flag in the
        // fragment's query.
        assertEquals("http://127.0.0.1:" + AppHost.PORT + "/jchH5/brands/#/brands?" + IDS + "&commissionFlag=0",
                loadedUrl(tapFeedRow(home, ActivityEnterPresenter.class)));
        assertTrue(AppHost.fragment() instanceof ActivityEnterWebFragment);

        // Only the prefix and the ids are checked, so any other parameters in the recommendation
        // URL may vary.
        String recommended = loadedUrl(tapFeedRow(home, RecommendProductsEnterPresenter.class));
        assertTrue(AppHost.fragment() instanceof RecommonedEnterWebFragment);
        assertTrue(recommended, recommended.startsWith("https://www.shop.example/h5/train/recommendProducts.html?"));
        assertTrue(recommended, recommended.contains(IDS));
    }

    @Test
    public void stageRecommendationsListTheStagesAndARowOpensItsPage() {
        StageRecomendProductFragment.enter(SearchSteps.home());
        Activity screen = AppHost.run(1500);
        ListView stages = ((PullToRefreshListView) screen.findViewById(R.id.lv_item)).getRefreshableView();
        // The stage list is filled from the server; the test waits until exactly three stages are
        // shown.
        SearchSteps.eventually(() -> assertEquals(3, stages.getAdapter().getCount()));

        // Clicking the second row opens a common web page, whose title text is then looked for on
        // the top screen.
        stages.getAdapter().getView(1, null, stages).performClick();
        AppHost.run(1000);
        assertTrue(AppHost.fragment() instanceof CommonWebPageFragment);
        assertTrue(SearchSteps.withText(AppHost.current().getWindow().getDecorView(), "销售进阶课程推荐商品") != null);
    }

    /** Taps the home feed's row that this presenter shows; returns the screen that opens. */
    private static Activity tapFeedRow(Activity home, Class<?> presenter) {
        // The home feed uses the same list id as the result lists, so productList finds it.
        ListView feed = SearchSteps.productList(home);
        // A one-element array lets the lambda record the index it found; it stays -1 until a
        // match.
        int[] row = {-1};
        SearchSteps.eventually(() -> {
            for (int i = 0; i < feed.getAdapter().getCount(); i++) {
                // Feed items are told apart by presenter type, and the first match wins.
                if (presenter.isInstance(feed.getAdapter().getItem(i))) {
                    row[0] = i;
                    return;
                }
            }
            // Throwing AssertionError makes eventually retry until the feed holds such a row or 20
            // s pass.
            throw new AssertionError("no " + presenter.getSimpleName() + " in the feed");
        });
        feed.getAdapter().getView(row[0], null, feed).performClick();
        return AppHost.run(1000);
    }

    private static String loadedUrl(Activity screen) {
        // Robolectric's WebView shadow records the last URL passed to loadUrl.
        return shadowOf(webView(screen.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /**
     * Depth-first in child order; returns the first WebView, or null when the tree has none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
