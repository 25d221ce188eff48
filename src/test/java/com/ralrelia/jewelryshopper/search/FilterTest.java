/*
 * Runs the app's filter screens against the local shop server and checks which product names come
 * back. The home tab's filter page, the older condition page and a category tab page are each
 * opened in turn. Conditions are tapped by their visible text through SearchSteps, and the
 * resulting screen or list is read for names and prices. SearchSteps.eventually retries the checks
 * while the network answers arrive. One test passes the filter screen's result back to the list by
 * hand through the Robolectric shadow.
 */
package com.ralrelia.jewelryshopper.search;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.ProductListFragment;
import com.ralrelia.jewelryshopper.model.FilterItem;
import com.ralrelia.jewelryshopper.module.home.fragment.CategoryFilterTabFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.CategoryProductListFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.NewSearchConditionFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductSearchFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.SearchConditionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The filter pages; the filtered and category lists. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * Started before each test on AppHost.PORT, where the app sends its requests, and stopped
     * after it.
     */
    @Before
    public void startServer() throws Exception {
        ShopServer.start(AppHost.PORT);
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    /** The home tab's filter button: the filter page. */
    private static Activity filterPage() {
        // SearchSteps.home() brings up the home tab; the run after the tap lets the filter page
        // come up and returns its activity.
        SearchSteps.home().findViewById(R.id.iv_filter).performClick();
        return AppHost.run(1500);
    }

    @Test
    public void theFilterPageSearchesTheChosenStyleAndShapeInStock() {
        Activity page = filterPage();
        assertTrue(AppHost.fragment() instanceof NewSearchConditionFragment);
        TextView title = page.findViewById(R.id.title);
        assertTrue(title.isShown());
        assertEquals("筛选条件", title.getText().toString());

        // Taps search the whole window from the decor view, not only the content view.
        View root = page.getWindow().getDecorView();
        SearchSteps.tap(root, "挂件");
        SearchSteps.tap(root, "平安扣");
        SearchSteps.tap(root, "确定");
        Activity results = AppHost.run(1500);
        assertTrue(AppHost.fragment() instanceof ProductSearchFragment);
        // Among the server's products only 豆种平安扣 matches the 挂件 style with the 平安扣 shape;
        // eventually retries until the list has loaded.
        SearchSteps.eventually(() -> assertEquals(Arrays.asList("豆种平安扣"), SearchSteps.names(results)));
    }

    @Test
    public void untickingAShapeKeepsTheShapesItIsPartOf() {
        Activity page = filterPage();
        View root = page.getWindow().getDecorView();
        SearchSteps.tap(root, "圆条");
        SearchSteps.tap(root, "贵妃镯");
        // 贵妃 is tapped twice, ticking then unticking it; the expected list still holds both 贵妃镯
        // items, so unticking one shape leaves the other chosen shapes in the condition.
        SearchSteps.tap(root, "贵妃");
        SearchSteps.tap(root, "贵妃");
        SearchSteps.tap(root, "确定");
        Activity results = AppHost.run(1500);
        // Compared as sorted sets so the check holds whatever order the server returns.
        SearchSteps.eventually(() -> assertEquals(
                new TreeSet<>(Arrays.asList("冰种满绿圆镯", "冰种翡翠手镯", "糯种飘花贵妃镯", "糯种紫罗兰圆镯", "豆种飘花贵妃镯")),
                new TreeSet<>(SearchSteps.names(results))));
    }

    @Test
    public void aPriceRangeNarrowsTheResultsAndAReversedOneIsRefused() {
        Activity page = filterPage();
        // Waits for the shape options to load before typing prices, so the page is fully built
        // when 确定 is tapped.
        SearchSteps.eventually(() -> assertNotNull(SearchSteps.withText(page.getWindow().getDecorView(), "圆条")));
        ((EditText) page.findViewById(R.id.et_price_down)).setText("40000");
        ((EditText) page.findViewById(R.id.et_price_up)).setText("10000");
        SearchSteps.tap(page.getWindow().getDecorView(), "确定");
        // A lower bound above the upper one, 40000 against 10000, is refused with a toast and the
        // filter page stays, with no search started.
        assertEquals("请输入正确的价格", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.fragment() instanceof NewSearchConditionFragment);

        ((EditText) page.findViewById(R.id.et_price_down)).setText("10000");
        ((EditText) page.findViewById(R.id.et_price_up)).setText("40000");
        // With the valid range 10000 to 40000, 糯种紫罗兰圆镯 is listed and 冰种满绿圆镯 is not, and every
        // listed price must lie in the range, both ends included.
        SearchSteps.tap(page.getWindow().getDecorView(), "确定");
        Activity results = AppHost.run(1500);
        SearchSteps.eventually(() -> assertTrue(SearchSteps.names(results).contains("糯种紫罗兰圆镯")));
        assertFalse(SearchSteps.names(results).contains("冰种满绿圆镯"));
        for (double price : SearchSteps.prices(results)) {
            assertTrue(String.valueOf(price), price >= 10000 && price <= 40000);
        }
    }

    @Test
    public void theOlderFilterPageListsAndItsListFiltersAgain() {
        SearchSteps.home();
        // The older condition page is entered through its static enter, from the activity the home
        // tab left in front.
        SearchConditionFragment.enter(AppHost.current());
        Activity page = AppHost.run(1500);
        SearchSteps.tap(page.getWindow().getDecorView(), "挂件");
        // 5000以下 is a price preset; it shows up later as 5000 in the upper price box of the list's
        // filter screen.
        SearchSteps.tap(page.getWindow().getDecorView(), "5000以下");
        SearchSteps.tap(page.getWindow().getDecorView(), "确定");
        Activity list = AppHost.run(1500);
        assertTrue(AppHost.fragment() instanceof CategoryProductListFragment);
        SearchSteps.eventually(() -> assertEquals(Arrays.asList("豆种平安扣"), SearchSteps.names(list)));

        // On this list cb_in_stock opens a filter screen that carries over the earlier conditions,
        // as the 5000 checked below shows.
        list.findViewById(R.id.cb_in_stock).performClick();
        Activity filter = AppHost.run(1500);
        SearchSteps.eventually(() -> assertNotNull(SearchSteps.withText(filter.getWindow().getDecorView(), "观音")));
        assertEquals("5000", ((EditText) filter.findViewById(R.id.et_price_up)).getText().toString());
        ((EditText) filter.findViewById(R.id.et_price_up)).setText("");
        SearchSteps.tap(filter.getWindow().getDecorView(), "观音");
        SearchSteps.tap(filter.getWindow().getDecorView(), "确定");
        // 确定 here finishes the filter screen with a result instead of opening a new list.
        assertTrue(filter.isFinishing());
        // The finished screen's result code and intent are handed to the list by hand, with the
        // filter's own intent standing for the request it answers.
        shadowOf(list).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(),
                shadowOf(filter).getResultIntent());
        SearchSteps.eventually(() -> assertEquals(Arrays.asList("冰种观音挂件"), SearchSteps.names(list)));
    }

    @Test
    public void aCategoryTabListsItsShape() {
        // Builds the category entry by hand, 翡翠 bangles with three shapes; index 1 given to enter
        // picks the second shape, 贵妃镯, as the expected names show.
        FilterItem bangles = new FilterItem();
        bangles.showName = "翡翠手镯";
        bangles.cateName = "翡翠";
        bangles.style = "手镯";
        bangles.child = new FilterItem.SubFilter[]{shape("圆条"), shape("贵妃镯"), shape("福镯")};
        SearchSteps.home();
        CategoryFilterTabFragment.enter(AppHost.current(), bangles, 1);
        Activity tabs = AppHost.run(1500);
        SearchSteps.eventually(() -> assertEquals(Arrays.asList("糯种飘花贵妃镯", "豆种飘花贵妃镯"), shownPage(tabs)));
    }

    /** The product names on the tab page showing now (a page of the screen's tab fragment). */
    static List<String> shownPage(Activity screen) {
        // Collects top-level fragments plus the children of those that are added, since the tab
        // pages sit one level down inside the tab fragment.
        List<Fragment> all = new ArrayList<>();
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            all.add(f);
            if (f.isAdded()) {
                all.addAll(f.getChildFragmentManager().getFragments());
            }
        }
        for (Fragment f : all) {
            // The page showing is the list page whose user-visible hint is set, as a pager sets it
            // on its current page; pages without a view are skipped.
            if (f instanceof ProductListFragment && f.getUserVisibleHint() && f.getView() != null) {
                return SearchSteps.names(f.getView());
            }
        }
        // With no visible list page the test fails here instead of comparing against an empty
        // list.
        throw new AssertionError("no tab page shown");
    }

    /**
     * A sub filter whose shown name and shape value are the same text.
     */
    private static FilterItem.SubFilter shape(String name) {
        FilterItem.SubFilter sub = new FilterItem.SubFilter();
        sub.showName = name;
        sub.shape = name;
        return sub;
    }
}
