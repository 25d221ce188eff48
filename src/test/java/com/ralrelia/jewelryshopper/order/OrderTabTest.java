/*
 * Robolectric tests of the orders tab and the customer order detail, each run against a ShopServer
 * started before and stopped after the test. openOrdersTab signs a member in, launches
 * MainActivity, switches its FragmentTabHost to OrderTabFragment and returns the ViewPager, whose
 * page 0 holds reservations and page 1 the member's own orders. The tests read rows from those
 * pages with Screens and cancel or open them. The detail test skips the tab and enters
 * CustomerOrderDetailFragment with an order that carries only its id, so every field it checks
 * must have been fetched.
 */
package com.ralrelia.jewelryshopper.order;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.MainActivity;
import com.ralrelia.jewelryshopper.model.ProductOrder;
import com.ralrelia.jewelryshopper.module.commission.fragment.OrderTabFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.ProductDetailFragment;
import com.ralrelia.jewelryshopper.module.order.fragment.CustomerOrderDetailFragment;
import com.ralrelia.jewelryshopper.widget.FragmentTabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The orders tab (reservations, own orders) and the order detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class OrderTabTest {

    @Before
    public void startServer() throws Exception {
        ShopServer.start(AppHost.PORT);
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    /**
     * Starts signed in and taps the orders tab (a member without QR code gets a prompt there, so
     * the tab is chosen as MainActivity's event 1 chooses it); returns the tab's pager.
     */
    private static ViewPager openOrdersTab(String phone) {
        AppHost.signIn(phone);
        AppHost.launch();
        AppHost.run(2000);
        MainActivity main = (MainActivity) AppHost.current();
        FragmentTabHost tabHost = main.findViewById(android.R.id.tabhost);
        // Tapping the tab view goes through the tab widget's click handling; setting the tab by
        // tag bypasses it.
        if (phone.equals("13800000001")) {
            tabHost.getTabWidget().getChildTabViewAt(1).performClick();
        } else {
            tabHost.setCurrentTabByTag(OrderTabFragment.TAG);
        }
        AppHost.run(2000);
        // The tab's fragment is found by OrderTabFragment.TAG in MainActivity's support fragment
        // manager, and the pager is taken from its view.
        return main.getSupportFragmentManager().findFragmentByTag(OrderTabFragment.TAG).getView()
                .findViewById(R.id.viewpager);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void reservationsListShowsOrderStateAndCancelsOne() {
        ViewPager pager = openOrdersTab("13800000001");
        View page = pager.getChildAt(0);
        // Screens.rows counts only rows with a name or address view, so pull-to-refresh header and
        // footer are not in the four.
        assertEquals(4, Screens.rows(page).size());

        View ordered = Screens.row(page, "足金莲花吊坠");
        assertEquals("JX201806010001", text(ordered, R.id.tv_order_number));
        assertEquals("已采购", text(ordered, R.id.tv_order_state));
        // Rows in a state that cannot be cancelled hide the cancel button; the bracelet row below
        // still has it.
        assertEquals(View.GONE, ordered.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals(View.GONE, Screens.row(page, "和田玉平安扣").findViewById(R.id.tv_cancel).getVisibility());

        // Cancelling goes through the app's prompt: tap cancel, then confirm.
        Screens.row(page, "千足金古法手镯").findViewById(R.id.tv_cancel).performClick();
        AppHost.run(200);
        Screens.prompt().findViewById(R.id.tv_confirm).performClick();
        AppHost.run(2000);
        assertNull(Screens.row(page, "千足金古法手镯"));
        // Four rows less the cancelled one leave three.
        assertEquals(3, Screens.rows(page).size());

        // Tapping a reservation row opens the product's detail, not an order detail.
        Screens.row(page, "足金莲花吊坠").performClick();
        AppHost.run(1000);
        assertTrue(AppHost.fragment() instanceof ProductDetailFragment);
    }

    @Test
    public void cancellingTheLastReservationEmptiesTheList() {
        ViewPager pager = openOrdersTab("13800000002");
        View page = pager.getChildAt(0);
        Screens.row(page, "千足金古法手镯").findViewById(R.id.tv_cancel).performClick();
        AppHost.run(200);
        Screens.prompt().findViewById(R.id.tv_confirm).performClick();
        AppHost.run(2000);
        // With this member's only reservation cancelled, no row with a name or address is left, so
        // the count is zero.
        assertEquals(0, Screens.rows(page).size());
    }

    @Test
    public void ownOrdersListsTheClerksOrdersAndOpensOne() {
        ViewPager pager = openOrdersTab("13800000001");
        // The pager's parent holds the tab strip R.id.tabs; its child 0 is the group of tab views,
        // and child 1 of that group is the second tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) ((View) pager.getParent()).findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        AppHost.run(2000);
        View page = pager.getChildAt(1);
        // Screens.text joins the visible TextViews' texts with a newline after each, so a check
        // for a number, a newline and a state holds only when the state view directly follows the
        // number view in layout order.
        String shown = Screens.text(page);
        assertEquals(4, Screens.rows(page).size());
        assertTrue(shown.contains("JX201806010001\n已发货"));
        assertTrue(shown.contains("JX201806050003\n待付款"));
        // An order number that this member's list must not contain.
        assertFalse(shown.contains("JX201806030005"));

        Screens.row(page, "JX201806010001").performClick();
        AppHost.run(1000);
        assertTrue(AppHost.fragment() instanceof CustomerOrderDetailFragment);
        String detail = Screens.text(AppHost.fragment().getView());
        // Name, phone and address appear as three consecutive visible texts of the detail.
        assertTrue(detail.contains("王女士\n13912345678\n上海市黄浦区南京东路200号"));
        assertTrue(detail.contains("足金莲花吊坠"));
    }

    @Test
    public void orderDetailFetchesTheOrderAndShowsSelfPickup() {
        AppHost.signIn("13800000001");
        AppHost.launch();
        AppHost.run(2000);
        ProductOrder order = new ProductOrder();
        // Only the id is set, so name, state, pickup person and address on the detail come from
        // the server.
        order.orderId = "JX201805200002";
        CustomerOrderDetailFragment.enter(AppHost.current(), order);
        AppHost.run(1000);
        View root = AppHost.fragment().getView();
        assertEquals("18K金钻石戒指", text(root, R.id.tv_name));
        assertEquals("已完成", text(root, R.id.tv_order_state));
        assertEquals("提货人：赵女士 13761112222", text(root, R.id.tv_customer_name));
        assertEquals("自提地址：上海市静安区南京西路1266号", text(root, R.id.tv_self_adress));
        // This order is picked up in person: the shipping-address block is hidden and a
        // pickup-address line is shown instead.
        assertEquals(View.GONE, root.findViewById(R.id.rl_address).getVisibility());
    }
}
