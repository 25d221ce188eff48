/*
 * Runs the sign-in, sign-out, session expiry, password reset and change, and cache clearing jobs
 * through the app's screens, with a fresh ShopServer for each test. The helpers act on
 * AppHost.fragment()'s view, so each call reads whichever fragment is current at that moment, and
 * each click gives the app 300 ms to react. Where the server answers, runUntil waits up to 20 s of
 * real time, and an assertion then repeats its condition so a timeout fails plainly. Results are
 * checked on screen, in toasts, in ApplicationDelegate's user and in AppPref.
 */
package com.ralrelia.jewelryshopper.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.MainActivity;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.module.login.fragment.FindPasswordFragment;
import com.ralrelia.jewelryshopper.module.login.fragment.LoginFragment;
import com.ralrelia.jewelryshopper.module.personal.fragment.ModifyPasswordFragment;
import com.ralrelia.jewelryshopper.module.personal.fragment.ModifyPasswordSuccessFragment;
import com.ralrelia.jewelryshopper.module.personal.fragment.PersonalTabFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs through the app's screens and the shop stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String PHONE = "13800000001";

    @Before
    public void startServer() throws Exception {
        ShopServer.start(AppHost.PORT);
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    /** Lets the app run until done holds (network answers take real time; 20 s at most), then a little more. */
    private static void runUntil(BooleanSupplier done) {
        // Unlike Views.until, this returns quietly on timeout, and callers assert the state
        // afterwards; the extra 300 ms lets the screen settle once the condition holds.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            AppHost.run(200);
        }
        AppHost.run(300);
    }

    private static View view(int id) {
        // Ids are looked up in whatever fragment is current, so after a navigation the same id may
        // name a view on another screen.
        return AppHost.fragment().getView().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private static void click(int id) {
        view(id).performClick();
        // 300 ms of app time after each tap lets local reactions, such as a form's dialog or a
        // fragment change, happen before the next step.
        AppHost.run(300);
    }

    private static String toast() {
        // Only the latest toast is read; the wrong-password test waits for it to be non-null.
        return ShadowToast.getTextOfLatestToast();
    }

    /** From the launcher to the login page. */
    private static void startOnLogin() {
        AppHost.launch();
        runUntil(() -> AppHost.fragment() instanceof LoginFragment);
        assertTrue(AppHost.fragment() instanceof LoginFragment);
    }

    private static void login(String phone, String password) {
        type(R.id.et_username, phone);
        type(R.id.et_password, password);
        click(R.id.btn_login);
    }

    private static void loginAndEnter(String password) {
        login(PHONE, password);
        runUntil(() -> AppHost.current() instanceof MainActivity);
        assertTrue(AppHost.current() instanceof MainActivity);
    }

    /** Starts signed in, into MainActivity. */
    private static void startSignedIn() {
        // The account is stored before launch, so the app is expected to open straight into
        // MainActivity.
        AppHost.signIn(PHONE);
        AppHost.launch();
        runUntil(() -> AppHost.current() instanceof MainActivity);
    }

    /** In MainActivity: shows the personal tab (which asks the server for the member). */
    private static FragmentActivity showPersonalTab() {
        FragmentActivity main = (FragmentActivity) AppHost.current();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Child 3 of the tab widget is the personal tab; showing it makes the member request that
        // the session-expiry test relies on.
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        AppHost.run(300);
        return main;
    }

    /** From MainActivity: the personal tab, then its settings entry. */
    private static void openSettings() {
        // The settings entry clSetting is in PersonalTabFragment's view, found by its TAG; 500 ms
        // lets the settings screen open.
        showPersonalTab().getSupportFragmentManager().findFragmentByTag(PersonalTabFragment.TAG).getView()
                .findViewById(R.id.clSetting).performClick();
        AppHost.run(500);
    }

    /** On a password screen: asks for the captcha and waits for its countdown to start. */
    private static void askCaptcha() {
        click(R.id.btn_resend_code);
        // The button turning disabled marks the server's answer and the start of the countdown.
        runUntil(() -> !view(R.id.btn_resend_code).isEnabled());
    }

    /** Fills captcha and password twice, and submits. */
    private static void submit(String captcha, String password) {
        type(R.id.et_captcha, captcha);
        type(R.id.et_password, password);
        // Both password fields get the same value, so a match check in the form passes.
        type(R.id.et_confirm_password, password);
        click(R.id.btn_submit);
    }

    private static void assertLoggedOut() {
        runUntil(() -> AppHost.fragment() instanceof LoginFragment);
        assertTrue(AppHost.fragment() instanceof LoginFragment);
        // Logged out means both the in-memory user and the stored user are cleared.
        assertNull(ApplicationDelegate.getInstance().getUser());
        assertNull(AppPref.getUser());
    }

    @Test
    public void rightPasswordEntersTheApp() {
        startOnLogin();
        loginAndEnter("abc123");
        assertEquals(10001, ApplicationDelegate.getInstance().getUser().userId);
        assertEquals(PHONE, AppPref.getUser().userPhoneNumber);
    }

    @Test
    public void logoutFromSettingsClearsTheUser() {
        startSignedIn();
        openSettings();
        click(R.id.clLogout);
        // The logout confirmation is an AlertDialog, and its positive button is tapped.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertLoggedOut();
    }

    @Test
    public void expiredSessionLeadsToLogin() throws Exception {
        startSignedIn();
        // The server starts afresh and no longer knows the session: its answers are code 600.
        ShopServer.stop();
        ShopServer.start(AppHost.PORT);
        // Showing the personal tab makes the first request after the restart, which meets the
        // unknown session.
        showPersonalTab();
        assertLoggedOut();
        assertEquals("登录已失效，请重新登录", toast());
    }

    @Test
    public void forgotPasswordThenTheNewOneLogsIn() {
        startOnLogin();
        click(R.id.tv_forget_password);
        assertTrue(AppHost.fragment() instanceof FindPasswordFragment);
        type(R.id.et_number, PHONE);
        askCaptcha();
        assertEquals("已将验证码发送到：" + PHONE, toast());
        assertTrue(text(R.id.btn_resend_code).matches("\\d+秒后重新获取"));
        // Idling the main looper for 60 s of app time lets the countdown run out, after which the
        // button is enabled and reads 获取验证码 again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(view(R.id.btn_resend_code).isEnabled());
        assertEquals("获取验证码", text(R.id.btn_resend_code));

        askCaptcha();
        // lastCaptcha reads the code the server issued for this phone, so the submit uses the
        // right one.
        submit(ShopServer.lastCaptcha(PHONE), "new456");
        // The login module's ModifyPasswordSuccessFragment is named in full, since the imported
        // class of that name belongs to the personal module.
        runUntil(() -> AppHost.fragment()
                instanceof com.ralrelia.jewelryshopper.module.login.fragment.ModifyPasswordSuccessFragment);
        assertTrue(AppHost.fragment()
                instanceof com.ralrelia.jewelryshopper.module.login.fragment.ModifyPasswordSuccessFragment);
        click(R.id.btn_enter);
        assertTrue(AppHost.fragment() instanceof LoginFragment);
        loginAndEnter("new456");
    }

    @Test
    public void changePasswordFromSettings() {
        startOnLogin();
        loginAndEnter("abc123");
        openSettings();
        click(R.id.clModifyPwd);
        assertTrue(AppHost.fragment() instanceof ModifyPasswordFragment);
        // The phone number is filled from the signed-in user and locked.
        assertEquals(PHONE, text(R.id.et_number));
        assertFalse(view(R.id.et_number).isEnabled());

        askCaptcha();
        submit(ShopServer.lastCaptcha(PHONE), "new789");
        runUntil(() -> AppHost.fragment() instanceof ModifyPasswordSuccessFragment);
        assertTrue(AppHost.fragment() instanceof ModifyPasswordSuccessFragment);
        assertEquals("修改成功", text(R.id.tv_success));
        click(R.id.btn_enter);
        loginAndEnter("new789");
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        startOnLogin();
        login(PHONE, "abc999");
        // The server's refusal comes back as a toast, so the first toast seen is the answer.
        runUntil(() -> toast() != null);
        assertEquals("手机号或密码错误", toast());
        assertTrue(AppHost.fragment() instanceof LoginFragment);
        assertNull(ApplicationDelegate.getInstance().getUser());
    }

    @Test
    public void emptyFieldsAreRefusedByTheForm() {
        startOnLogin();
        login("", "abc123");
        // The form refuses empty fields itself, with a dialog each time and no request.
        assertEquals("请输入正确的手机号", dialogMessage());
        login(PHONE, "");
        assertEquals("请输入密码", dialogMessage());
        // A second of app time shows that nothing went through: still on login, with no user.
        AppHost.run(1000);
        assertTrue(AppHost.fragment() instanceof LoginFragment);
        assertNull(ApplicationDelegate.getInstance().getUser());
    }

    @Test
    public void wrongCaptchaIsRefused() {
        startOnLogin();
        click(R.id.tv_forget_password);
        type(R.id.et_number, PHONE);
        askCaptcha();
        String captcha = ShopServer.lastCaptcha(PHONE);
        // A wrong code is picked that differs from the issued one, so the check cannot pass by
        // chance.
        submit(captcha.equals("000000") ? "111111" : "000000", "new456");
        // Waits for a toast other than the send confirmation, which is the refusal.
        runUntil(() -> !toast().startsWith("已将验证码发送到"));
        assertEquals("验证码错误", toast());
        assertTrue(AppHost.fragment() instanceof FindPasswordFragment);
    }

    @Test
    public void clearingTheCacheForgetsTodaysSignIn() throws Exception {
        // MainActivity shows the day's tasks once and marks the day (S4).
        String today = "date_sign_10001_" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        startSignedIn();
        // The key joins date_sign_, member id 10001 and today's date; runUntil waits until
        // MainActivity has stored it as true.
        runUntil(() -> AppPref.getBooleanByKey(today, false));
        assertTrue(AppPref.getBooleanByKey(today, false));
        File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
        // A 1 KB file is written into the image loader's disk cache so there is something to
        // clear.
        Files.write(new File(cache, "image").toPath(), new byte[1024]);
        openSettings();
        click(R.id.clCleanCache);
        // With the default true, this passes only if clearing stored the key as false, not if it
        // removed the key.
        assertFalse(AppPref.getBooleanByKey(today, true));
    }

    private static String dialogMessage() {
        // Reads the latest dialog's tv_title, then dismisses it so that the next attempt's dialog
        // is the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // BaseFragment hands its message to SingleChoiceDialog as the title.
        String msg = ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
        dialog.dismiss();
        return msg;
    }
}
