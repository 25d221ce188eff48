/*
 * Robolectric tests of the personal tab and the screens it opens, each run against a ShopServer
 * started before and stopped after the test. Tests reach the tab through Steps.personalTab, open
 * its screens by tapping a label, and check what they show. member() reads the member back from
 * ShopServer.loginData as JSON, so a test can confirm what a save or a read changed on the server.
 * PersonalData sets unread counts before the tab is loaded, and the cache test writes its own
 * files before opening settings.
 */
package com.ralrelia.jewelryshopper.personal;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.module.order.fragment.CustomerOrderDetailFragment;
import com.ralrelia.jewelryshopper.module.personal.fragment.BasicPersonInfoEditFragment;
import com.ralrelia.jewelryshopper.module.personal.fragment.IntegralHelpFragment;
import com.ralrelia.jewelryshopper.module.personal.fragment.MessageDetailFragment;
import com.ralrelia.jewelryshopper.module.personal.fragment.PersonInfoFragment;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshWebView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.PersonalData;
import shopserver.ShopServer;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
    /**
     * The member most tests sign in as; member() and unread() always read this member.
     */
    private static final String PHONE = "13800000001";

    @Before
    public void startServer() throws Exception {
        ShopServer.start(AppHost.PORT);
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    private static JSONObject member() throws Exception {
        return new JSONObject(ShopServer.loginData(PHONE));
    }

    private static int unread() {
        try {
            // Wraps the checked exceptions of JSON parsing so the count can be read inside a
            // lambda and a plain expression without a throws clause.
            return member().getInt("messageCounts");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The screen the tap on this text of the tab opens. */
    private static Activity open(Fragment tab, String label) {
        Steps.tap(tab.getView(), label);
        // The activity that AppHost.run returns is the screen the tap opened.
        return AppHost.run(2000);
    }

    @Test
    public void mineTabShowsTheMemberAndTheUnreadBadge() {
        View tab = Steps.personalTab(PHONE).getView();
        // The unread count arrives after the rest of the tab, so the badge is waited for before
        // any field is read.
        Steps.until(() -> !text(tab, R.id.tv_msg_count).isEmpty());
        assertEquals("林小美", text(tab, R.id.tv_nickname));
        assertEquals("瑞丽珠宝 南京西路店", text(tab, R.id.tv_company_name));
        assertEquals("3%", text(tab, R.id.tvRatioStart));
        assertEquals(58, ((ProgressBar) tab.findViewById(R.id.pbCommission)).getProgress());
        assertEquals("2", text(tab, R.id.tv_msg_count));
    }

    @Test
    public void memberWithoutNicknameIsNamedByPhone() {
        // The count is asked for after the member, so its badge shows once the member has come.
        PersonalData.unreadMessages("10002", 1);
        View tab = Steps.personalTab("13800000002").getView();
        Steps.until(() -> !text(tab, R.id.tv_msg_count).isEmpty());
        // With no nickname set, the phone number is shown in its place.
        assertEquals("13800000002", text(tab, R.id.tv_nickname));
    }

    @Test
    public void unreadBadgeCapsAt99OnTabAndMainTabBar() {
        // 150 is over 99, so both the tab's badge and the main tab bar's badge show "99+" instead
        // of the number.
        PersonalData.unreadMessages("10001", 150);
        Fragment tab = Steps.personalTab(PHONE);
        Steps.until(() -> !text(tab.getView(), R.id.tv_msg_count).isEmpty());
        assertEquals("99+", text(tab.getView(), R.id.tv_msg_count));
        TabHost tabHost = tab.getActivity().findViewById(android.R.id.tabhost);
        // The personal tab is the main tab bar's fourth tab, index 3, whose badge view is
        // tv_goods_count.
        assertEquals("99+", text(tabHost.getTabWidget().getChildTabViewAt(3), R.id.tv_goods_count));
    }

    @Test
    public void hidingCommissionAsksFirstAndIsKept() {
        CheckBox box = Steps.personalTab(PHONE).getView().findViewById(R.id.cb_show_commission);
        assertTrue(box.isChecked());
        // The click alone does not settle the box: the dialog's answer does, and the checked state
        // and AppPref.isCommissionShow stay in step with it.
        box.performClick();
        Steps.tapInDialog("取消");
        assertTrue(box.isChecked());
        assertTrue(AppPref.isCommissionShow());
        box.performClick();
        Steps.tapInDialog("确定");
        assertFalse(box.isChecked());
        assertFalse(AppPref.isCommissionShow());
    }

    @Test
    public void basicInfoIsPickedAndSavedOnlyWhenEachFieldIsAnOption() throws Exception {
        open(Steps.personalTab(PHONE), "个人信息");
        View page = AppHost.fragment().getView();
        assertTrue(AppHost.fragment() instanceof PersonInfoFragment);
        assertEquals("个人信息完整度：100%", text(page, R.id.tvTitle));
        // The header block is hidden on the info page and shown on the edit form.
        assertFalse(page.findViewById(R.id.ll_header).isShown());
        page.findViewById(R.id.tvEdit).performClick();
        Activity edit = AppHost.run(2000);
        View form = AppHost.fragment().getView();
        assertTrue(AppHost.fragment() instanceof BasicPersonInfoEditFragment);
        assertEquals("基本信息", text(form, R.id.title));
        assertTrue(form.findViewById(R.id.ll_header).isShown());
        // The seed's age range "90后" is no choice of the picker: saving waits for one.
        form.findViewById(R.id.tvSaveBasicInfo).performClick();
        assertEquals("请选择年龄段", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.clAgeRange).performClick();
        // Index 1 of the age picker gives the "25-35岁" asserted below, and index 0 of the sex
        // picker gives the "男" the server later holds.
        Steps.pick(edit, 1);
        form.findViewById(R.id.clSex).performClick();
        Steps.pick(edit, 0);
        assertEquals("25-35岁", text(form, R.id.tvAgeRang));
        form.findViewById(R.id.tvSaveBasicInfo).performClick();
        // Saving finishes the edit screen once the server answers, so the member is read only
        // after that.
        Steps.until(edit::isFinishing);

        JSONObject saved = member();
        assertEquals("25-35岁", saved.getString("agePart"));
        assertEquals("男", saved.getString("sex"));
        // Work time was not touched and keeps the seeded value.
        assertEquals("3-5年", saved.getString("workTime"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void unreadOrderMessageIsReadAndOpensItsOrder() throws Exception {
        Fragment tab = Steps.personalTab(PHONE);
        open(tab, "消息");
        // Opening the message list hides the badge on the personal tab.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.tv_msg_count).getVisibility());
        View list = AppHost.fragment().getView();
        Steps.until(() -> Steps.text(list, "您为顾客提单的订单 JX201806010001 已发货。") != null);
        Steps.tap(list, "您为顾客提单的订单 JX201806010001 已发货。");
        AppHost.run(500);
        // Opening the message marks it read on the server, taking the unread count from 2 to 1.
        Steps.until(() -> unread() == 1);

        assertEquals(1, unread());
        assertTrue(AppHost.fragment() instanceof MessageDetailFragment);
        // The link line in the message detail opens the order the message is about.
        Steps.tap(AppHost.fragment().getView(), "您为顾客提单的订单 JX201806010001 已发货。点击查看详细 >>");
        AppHost.run(2000);
        assertTrue(AppHost.fragment() instanceof CustomerOrderDetailFragment);
    }

    @Test
    public void collectionsAndShareRecordsListTheirProducts() {
        Activity collect = open(Steps.personalTab(PHONE), "我的收藏");
        View root = collect.findViewById(android.R.id.content);
        Steps.until(() -> Steps.text(root, "群镶钻石女戒") != null);
        assertNotNull(Steps.text(root, "群镶钻石女戒"));
        // A sold product stays in the collection and is labelled as sold.
        assertNotNull(Steps.text(root, "商品已售"));
        Steps.tap(root, "铂金十字链");
        // A product taken off sale shows a toast instead of opening.
        assertEquals("商品已下架", ShadowToast.getTextOfLatestToast());
        // Switching to the share-record tab loads its own product list.
        Steps.tap(root, "分享记录");
        Steps.until(() -> Steps.text(root, "古法足金手镯") != null);
        assertNotNull(Steps.text(root, "古法足金手镯"));
    }

    @Test
    public void pointsShowTheTotalTheTabsAndTheHelp() {
        Activity points = open(Steps.personalTab(PHONE), "我的积分");
        View root = points.findViewById(android.R.id.content);
        Steps.until(() -> !text(root, R.id.tvIntegral).isEmpty() && Steps.text(root, "完善个人信息") != null);
        // The seed's 120, and 5 for today's sign-in, which the main screen's daily tasks credited.
        assertEquals("125", text(root, R.id.tvIntegral));
        assertNotNull(Steps.text(root, "完善个人信息"));
        Steps.tap(root, "日常奖励");
        // The daily-task counter shows none of three done.
        Steps.until(() -> Steps.text(root, "0/3") != null);
        assertNotNull(Steps.text(root, "0/3"));
        root.findViewById(R.id.clSign).performClick();
        AppHost.run(2000);
        assertTrue(AppHost.fragment() instanceof IntegralHelpFragment);
        PullToRefreshWebView web = AppHost.fragment().getView().findViewById(R.id.webview);
        // The help page is loaded with loadDataWithBaseURL, which the WebView's shadow records;
        // the test waits until that happens.
        Steps.until(() -> shadowOf((WebView) web.getRefreshableView()).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf((WebView) web.getRefreshableView()).getLastLoadDataWithBaseURL().data;
        // The page is passed as the assertion message so a failure shows what was loaded.
        assertTrue(page, page.contains("日常奖励：每日签到"));
    }

    @Test
    public void clearCacheEmptiesImageAndVideoCaches() throws Exception {
        Fragment tab = Steps.personalTab(PHONE);
        // only the files below in the caches: the feed's pictures are held back (those already loading land first)
        ImageLoader.getInstance().pause();
        AppHost.run(500);
        // Cleared so the file written below is the only thing in the image disk cache.
        ImageLoader.getInstance().getDiskCache().clear();
        File image = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "cached-image");
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video-cache/lesson101.mp3");
        video.getParentFile().mkdirs();
        for (File f : new File[]{image, video}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Each file is filled with 1024 * 1024 zero bytes.
                out.write(new byte[1024 * 1024]);
            }
        }
        Activity settings = open(tab, "设置");
        View page = ((FragmentActivity) settings).findViewById(android.R.id.content);
        assertEquals("1.00M", text(page, R.id.tvCacheSize));
        page.findViewById(R.id.clCleanCache).performClick();
        // Cleaning updates the label at once and removes both files.
        assertEquals("0.00M", text(page, R.id.tvCacheSize));
        assertFalse(image.exists());
        assertFalse(video.exists());
        page.findViewById(R.id.clCleanCache).performClick();
        // A second clean with nothing left shows a toast instead.
        assertEquals("暂无缓存", ShadowToast.getTextOfLatestToast());
        // Undoes the pause from the start of the test so the loader is running again.
        ImageLoader.getInstance().resume();
    }
}
