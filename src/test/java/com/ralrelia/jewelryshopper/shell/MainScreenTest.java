/*
 * Starts the app through Shell with a saved user and checks the main screen: the tab it lands on,
 * tab switching with the message badge and new-lesson dot, leaving with a double Back, the QR-code
 * prompt for a profile without a code, and the daily task dialog. Each test begins with
 * Shell.startSaved and a phone constant, against the local shop server started before each test. A
 * screen is identified by its current fragment, and a dialog by a view id it contains. The
 * once-a-day rule is checked by counting the dialogs that hold the sign-in score view, across tab
 * switches, the mission button and a relaunch.
 */
package com.ralrelia.jewelryshopper.shell;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.MainActivity;
import com.ralrelia.jewelryshopper.base.BaseWebPageFragment;
import com.ralrelia.jewelryshopper.base.RecommonedEnterWebFragment;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.module.commission.fragment.OrderTabFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.HomeTabFragment;
import com.ralrelia.jewelryshopper.module.home.fragment.NewSearchConditionFragment;
import com.ralrelia.jewelryshopper.module.login.fragment.QRCodeTipsFragment;
import com.ralrelia.jewelryshopper.module.personal.fragment.PersonalTabFragment;
import com.ralrelia.jewelryshopper.module.train.fragment.TabTrainMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start with a saved user, the main tabs, the daily tasks, and the QR-code prompt page. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void startServer() throws Exception {
        ShopServer.start(AppHost.PORT);
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    @Test
    public void launcherWithSavedUserEndsOnMain() {
        MainActivity main = Shell.startSaved(Shell.PHONE);
        // A saved user with a complete profile lands on the home tab.
        assertEquals(HomeTabFragment.TAG, Shell.tabs(main).getCurrentTabTag());
    }

    @Test
    public void tabsSwitchAndShowMessageBadgeAndNewLessonDot() {
        // The newest lesson of the member's stage came after the one seen last.
        AppPref.addConfigInfo("current_newestlesson_10001", 1527811200000L);
        MainActivity main = Shell.startSaved(Shell.PHONE);
        TabHost tabs = Shell.tabs(main);
        // The badge on tab 3 shows the count "2" from the server.
        TextView badge = (TextView) tabs.getTabWidget().getChildTabViewAt(3).findViewById(R.id.tv_goods_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // Tab 2's dot is shown because of the stored lesson time set above.
        View dot = tabs.getTabWidget().getChildTabViewAt(2).findViewById(R.id.iv_msg_dot);
        assertEquals(View.VISIBLE, dot.getVisibility());

        Class<?>[] screens = {HomeTabFragment.class, OrderTabFragment.class, TabTrainMainFragment.class,
                PersonalTabFragment.class};
        // Clicking from the last tab down to the first visits tab 2 and finishes on home.
        for (int i = screens.length - 1; i >= 0; i--) {
            Shell.clickTab(main, i);
            assertEquals(i, tabs.getCurrentTab());
            // realtabcontent is the container that holds the fragment of the current tab.
            assertTrue(screens[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)));
        }
        // Having visited tab 2, the new-lesson dot must be gone.
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity main = Shell.startSaved(Shell.PHONE);
        // The first Back only shows the toast and leaves the activity running.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The looper is not run again: the app then ends its process.
        assertTrue(main.isFinishing());
    }

    @Test
    public void incompleteProfileKeepsPersonalTabAndLeadsToQrCodePage() {
        // This user has no QR code, so the app opens the personal tab instead of home.
        MainActivity main = Shell.startSaved(Shell.PHONE_NO_QR);
        assertEquals(PersonalTabFragment.TAG, Shell.tabs(main).getCurrentTabTag());
        // Tapping home does not leave the personal tab while the profile is incomplete; the prompt
        // dialog appears instead.
        Shell.clickTab(main, 0);
        assertEquals(PersonalTabFragment.TAG, Shell.tabs(main).getCurrentTabTag());
        Dialog prompt = Shell.dialogWith(main, R.id.tv_confirm);
        assertEquals("您好，为了更方便您销售，请您上传个人二维码。", Shell.text(prompt, R.id.tv_title));

        prompt.findViewById(R.id.tv_confirm).performClick();
        AppHost.run(1000);
        assertTrue(AppHost.fragment() instanceof QRCodeTipsFragment);
        WebView web = Shell.find(AppHost.fragment().getView(), WebView.class);
        // The prompt page loads the QR-code page from the local server.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/jchH5/QRCode/index.html"));
        // The page's upload button asks for a picture.
        ((BaseWebPageFragment.WebInterface) shadowOf(web).getJavascriptInterface("promotion")).onResponse("{\"type\":1}");
        // getNextStartedActivity returns the intent the app started from that message, a picture
        // picker.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
    }

    @Test
    public void dailyTasksShowOnFirstStartOfTheDay() {
        MainActivity main = Shell.startSaved(Shell.PHONE);
        Dialog daily = Shell.dialogWith(main, R.id.tvSignScore);
        assertEquals("签到积分", Shell.text(daily, R.id.tvLabelSignScore));
        assertEquals("+5", Shell.text(daily, R.id.tvSignScore));
        // No products have been searched yet, so the search task shows 0 of 3.
        assertEquals("0/3", Shell.text(daily, R.id.tvSearchProductProgress));
        assertEquals("去完成", Shell.text(daily, R.id.tvGoSearchProduct));
        assertEquals("分享商品", Shell.text(daily, R.id.tvShareProduct));

        // The search task's button closes the dialog before it opens the search condition screen.
        daily.findViewById(R.id.tvGoSearchProduct).performClick();
        AppHost.run(1000);
        assertFalse(daily.isShowing());
        assertTrue(AppHost.fragment() instanceof NewSearchConditionFragment);
    }

    @Test
    public void dailyTasksShowOnceADayAndOnTheMissionButton() {
        MainActivity main = Shell.startSaved(Shell.PHONE);
        // The first start of the day shows the dialog exactly once.
        assertEquals(1, Shell.shownDialogsWith(main, R.id.tvSignScore));
        Shell.clickTab(main, 1);
        Shell.clickTab(main, 0);
        // Switching tabs away and back must not show it again.
        assertEquals(1, Shell.shownDialogsWith(main, R.id.tvSignScore));

        main.findViewById(R.id.ivMission).performClick();
        AppHost.run(1000);
        // The mission button shows it on demand, so the count rises to 2.
        assertEquals(2, Shell.shownDialogsWith(main, R.id.tvSignScore));
        Shell.dialogWith(main, R.id.tvSignScore).findViewById(R.id.tvGoShareProduct).performClick();
        AppHost.run(1000);
        assertTrue(AppHost.fragment() instanceof RecommonedEnterWebFragment);

        // Relaunching on the same day gives a new main screen with no daily dialog.
        AppHost.launch();
        assertEquals(0, Shell.shownDialogsWith(AppHost.run(3000), R.id.tvSignScore));
    }
}
