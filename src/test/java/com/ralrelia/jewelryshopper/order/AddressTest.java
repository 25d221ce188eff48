/*
 * Robolectric tests of the address screens against a local ShopServer. Before each test the server
 * starts on AppHost.PORT, a member signs in and the main activity launches; after each test the
 * server stops. Each test opens AddressSelectionFragment or AddAddressFragment through its static
 * enter, drives the fragment with clicks and typed text, and reads the list back through Screens.
 * Every test expects two seeded addresses at its start, so the counts of three, two and one rows
 * in later steps are measured against that.
 */
package com.ralrelia.jewelryshopper.order;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.event.MessageEvent;
import com.ralrelia.jewelryshopper.model.Address;
import com.ralrelia.jewelryshopper.module.order.fragment.AddAddressFragment;
import com.ralrelia.jewelryshopper.module.order.fragment.AddressSelectionFragment;
import com.ralrelia.jewelryshopper.module.order.fragment.BaseAddressFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address list and select; add and edit; delete and default. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AddressTest {

    /**
     * Set in start and then replaced by AppHost.current(); the tests pass it to the static enter
     * methods as the activity to open screens from.
     */
    private Activity mMain;

    @Before
    public void start() throws Exception {
        ShopServer.start(AppHost.PORT);
        AppHost.signIn("13800000001");
        mMain = AppHost.launch();
        AppHost.run(2000);
        // Read again after the run, because the activity in front once launching has settled is
        // the one screens must be opened from, and it need not be the one launch returned.
        mMain = AppHost.current();
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    /** Opens the address list through its own enter; returns the list screen's fragment. */
    private Fragment openList() {
        // Opened with null and 0 as its other arguments; the form tests instead pass
        // EVENT_ADD_ADDRESS_FROM_OTHER_PAGE.
        AddressSelectionFragment.enter(mMain, null, 0);
        AppHost.run(1500);
        return AppHost.fragment();
    }

    /**
     * The text includes any default marker the row puts in front of the address, so the tests
     * compare against the full shown string.
     */
    private static String address(View row) {
        return ((TextView) row.findViewById(R.id.tv_address)).getText().toString();
    }

    /** Taps into the field and types (a tapped field has the focus, which Robolectric keeps apart). */
    private static void type(Fragment form, int id, String text) {
        EditText edit = form.getView().findViewById(id);
        edit.requestFocus();
        shadowOf(form.getActivity()).setCurrentFocus(edit);
        edit.setText(text);
    }

    private static void save(Fragment form) {
        // The save button is the activity's header action, not a view inside the fragment, so it
        // is looked up on the activity.
        form.getActivity().findViewById(R.id.head_action).performClick();
        AppHost.run(1500);
    }

    /** Taps the area field, then 确定 in the city picker that slides up (its first entries). */
    private static void pickArea(Fragment form) {
        form.getView().findViewById(R.id.tv_area).performClick();
        AppHost.run(500);
        // The picker is searched from the window's decor view because it is not inside the
        // fragment's view; if no view shows the text, sure is null and the click throws, failing
        // the test.
        View sure = withText(form.getActivity().getWindow().getDecorView(), "确定");
        sure.performClick();
        AppHost.run(500);
    }

    /**
     * Depth-first, parent before children, first match wins; contentEquals compares against the
     * view's CharSequence, so a label wrapped in spans still matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static class Events {
        final List<MessageEvent> received = new ArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            received.add(event);
        }
    }

    @Test
    public void listShowsTheDefaultAndSelectingPostsTheAddress() {
        View list = openList().getView();
        assertEquals(2, Screens.rows(list).size());
        assertEquals("[默认]上海市上海市黄浦区南京东路200号", address(Screens.row(list, "王女士")));
        assertEquals("江苏省南京市玄武区中山路18号", address(Screens.row(list, "陈先生")));

        Events events = new Events();
        // Registered before the tap so the posted event is caught, and unregistered in finally so
        // the default bus keeps no subscriber after a failing assertion.
        EventBus.getDefault().register(events);
        try {
            // Kept before the tap, because the tap finishes this screen and the activity in front
            // may change afterwards.
            Activity listScreen = AppHost.current();
            Screens.row(list, "陈先生").findViewById(R.id.iv_status).performClick();
            AppHost.run(300);
            assertEquals(1, events.received.size());
            assertEquals(MessageEvent.EVENT_ADD_ADDRESS_FROM_CHECK_OUT_PAGE, events.received.get(0).what);
            // Id 2 is the second seeded address, the same id the delete test later marks as
            // default.
            assertEquals(2, ((Address) events.received.get(0).data).id);
            assertTrue(listScreen.isFinishing());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void editAndAddAnAddressThenTheListShowsThem() {
        View list = openList().getView();
        Screens.row(list, "陈先生").findViewById(R.id.ll_edit).performClick();
        AppHost.run(1000);
        Fragment form = AppHost.fragment();
        assertTrue(form instanceof AddAddressFragment);
        assertEquals("江苏省南京市玄武区", ((TextView) form.getView().findViewById(R.id.tv_area)).getText().toString());
        type(form, R.id.et_detail_address, "中山路20号");
        save(form);
        assertTrue(form.getActivity().isFinishing());
        // The list view taken before editing is read again here, so the saved detail must show in
        // the same list without reopening it.
        assertEquals("江苏省南京市玄武区中山路20号", address(Screens.row(list, "陈先生")));

        AddAddressFragment.enter(mMain, null, MessageEvent.EVENT_ADD_ADDRESS_FROM_OTHER_PAGE);
        AppHost.run(1000);
        form = AppHost.fragment();
        type(form, R.id.et_name, "李女士");
        type(form, R.id.et_phone, "13711112222");
        // Confirming the picker without scrolling takes its first entries, which give the area
        // asserted on the next line.
        pickArea(form);
        assertEquals("上海市上海市黄浦区", ((TextView) form.getView().findViewById(R.id.tv_area)).getText().toString());
        type(form, R.id.et_detail_address, "淮海中路99号");
        save(form);
        // Two seeded rows plus the new one make three.
        assertEquals(3, Screens.rows(list).size());
        assertEquals("上海市上海市黄浦区淮海中路99号", address(Screens.row(list, "李女士")));
    }

    @Test
    public void formWithAnEmptyFieldIsRefused() {
        AddAddressFragment.enter(mMain, null, MessageEvent.EVENT_ADD_ADDRESS_FROM_OTHER_PAGE);
        AppHost.run(1000);
        Fragment form = AppHost.fragment();
        type(form, R.id.et_name, "李女士");
        type(form, R.id.et_phone, "13711112222");
        type(form, R.id.et_detail_address, "淮海中路99号");
        save(form);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // The area was never picked, so saving shows a dialog asking for it instead of closing the
        // form.
        assertTrue(Screens.text(tip.getWindow().getDecorView()).contains("请选择所在地区"));
        assertFalse(form.getActivity().isFinishing());
        // Reopening the list still shows two rows: the refused form saved nothing.
        assertEquals(2, Screens.rows(openList().getView()).size());
    }

    @Test
    public void deleteAnAddressAndSetTheDefault() throws Exception {
        View list = openList().getView();
        Screens.row(list, "王女士").performLongClick();
        AppHost.run(200);
        // A long press opens the app's prompt; its confirm button carries out the delete.
        Screens.prompt().findViewById(R.id.tv_confirm).performClick();
        AppHost.run(1000);
        assertNull(Screens.row(list, "王女士"));

        // Nothing in the app calls setDefaultAddress: it is called as a subclass would, with the
        // address marked as onSelect marks it.
        Fragment screen = openList();
        // One of the two seeded rows is left after the delete.
        assertEquals(1, Screens.rows(screen.getView()).size());
        Address address = new Address();
        address.id = 2;
        address.state = 1;
        // Looked up on BaseAddressFragment, where it is declared, and made accessible; invoke then
        // runs it on the list fragment instance.
        Method setDefault = BaseAddressFragment.class.getDeclaredMethod("setDefaultAddress", Address.class);
        setDefault.setAccessible(true);
        setDefault.invoke(screen, address);
        AppHost.run(1000);
        // A freshly opened list shows the default marker in front of the remaining address.
        assertEquals("[默认]江苏省南京市玄武区中山路18号", address(Screens.row(openList().getView(), "陈先生")));
    }
}
