/*
 * Tests the withdrawal flow against a local ShopServer: the form and its amount rules, the
 * real-name certification that guards it, rebinding the WeChat account the money goes to, and the
 * YJF wallet web page. Member 13800000001 is certified, has ¥170.90 withdrawable and a bound
 * account, while 13800000002 is uncertified and holds ¥50.00, so each test picks the member whose
 * state it needs. SMS codes are read back from the server through ShopServer.lastCaptcha. Prompts
 * are read and answered with Income's dialog and tapDialog helpers, and AppHost.fragment() shows
 * which screen each step reached.
 */
package com.ralrelia.jewelryshopper.commission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.ShopConfiguration;
import com.ralrelia.jewelryshopper.model.PromotionItem;
import com.ralrelia.jewelryshopper.module.commission.fragment.BindWithdrawAccountFragment;
import com.ralrelia.jewelryshopper.module.commission.fragment.IncomeMainFragment;
import com.ralrelia.jewelryshopper.module.commission.fragment.PayOneCentFragment;
import com.ralrelia.jewelryshopper.module.commission.fragment.WithdrawCertificationFragment;
import com.ralrelia.jewelryshopper.module.commission.fragment.WithdrawFragment;
import com.ralrelia.jewelryshopper.module.commission.fragment.WebPageForYjfFragment;
import com.ralrelia.jewelryshopper.module.commission.fragment.WithdrawSuccessFragment;
import com.ralrelia.jewelryshopper.pulltorefresh.PullToRefreshWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import shopserver.ShopServer;

import static com.ralrelia.jewelryshopper.commission.Income.destroyIfFinished;
import static com.ralrelia.jewelryshopper.commission.Income.dialog;
import static com.ralrelia.jewelryshopper.commission.Income.openIncome;
import static com.ralrelia.jewelryshopper.commission.Income.rows;
import static com.ralrelia.jewelryshopper.commission.Income.tap;
import static com.ralrelia.jewelryshopper.commission.Income.tapDialog;
import static com.ralrelia.jewelryshopper.commission.Income.text;
import static com.ralrelia.jewelryshopper.commission.Income.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Withdraw, real-name certification, binding the WeChat withdrawal account, the YJF wallet page; the rules
 * they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    @Before
    public void startServer() throws Exception {
        ShopServer.start(AppHost.PORT);
        Income.freshEventBus();
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    @Test
    public void withdrawLowersBalanceAndShowsInRecords() {
        Activity withdraw = tap(openIncome("13800000001"), R.id.rl_withdraw);
        assertTrue(AppHost.fragment() instanceof WithdrawFragment);
        // The form shows the member's withdrawable balance and the nickname of the WeChat account
        // that receives the money.
        assertEquals("¥170.90", text(withdraw, R.id.tv_withdrawable_money));
        assertEquals("微信昵称：林小美", text(withdraw, R.id.tv_nickname));
        type(withdraw, R.id.et_withdraw, "50");
        Activity success = tap(withdraw, R.id.btn_withdraw);
        assertTrue(AppHost.fragment() instanceof WithdrawSuccessFragment);
        // Withdrawing 50 from ¥170.90 leaves ¥120.90, which is checked below on a re-entered
        // income page; the newest record then reads -¥50.00.
        assertEquals("提现申请已提交，¥50.00将转入您的微信零钱", text(success, R.id.tv_tips));

        IncomeMainFragment.enter(success);
        Activity income = AppHost.run(1500);
        assertEquals("¥120.90", text(income, R.id.tv_withdraw));
        tap(income, R.id.rl_income);
        assertEquals("-¥50.00", text(rows(AppHost.fragment()).get(0), R.id.tv_money));
    }

    @Test
    public void amountRulesAreCheckedByTheForm() {
        Activity withdraw = tap(openIncome("13800000001"), R.id.rl_withdraw);
        EditText amount = withdraw.findViewById(R.id.et_withdraw);
        // The field keeps at most two decimals and drops the rest: 12.345 becomes 12.34, not the
        // rounded 12.35.
        amount.setText("12.345");
        assertEquals("12.34", amount.getText().toString());
        // Each pair is an amount and the dialog title it must bring. 0.99 is under the ¥1 minimum,
        // 20000.01 is over the daily limit of 20000, and 170.91 is one cent over the withdrawable
        // ¥170.90. Each dialog is closed before the next try.
        String[][] refused = {{"0.99", "提现金额不能低于1元"}, {"20000.01", "当天限额20000元"},
                {"170.91", "超出可提现的金额"}};
        for (String[] rule : refused) {
            amount.setText(rule[0]);
            tap(withdraw, R.id.btn_withdraw);
            assertEquals(rule[0], rule[1], dialog(R.id.tv_title));
            tapDialog(R.id.tv_confirm);
        }
        // The full balance of exactly 170.90 passes every rule, so the upper bound is inclusive.
        amount.setText("170.90");
        tap(withdraw, R.id.btn_withdraw);
        assertTrue(AppHost.fragment() instanceof WithdrawSuccessFragment);
    }

    @Test
    public void withdrawRefusedAsUncertifiedAsksToCertifyAgain() {
        Activity income = openIncome("13800000002");
        assertEquals("¥50.00", text(income, R.id.tv_withdraw));
        // The form is entered directly, skipping the certification prompt that rl_withdraw shows
        // this member, so the refusal checked here comes only after the amount is submitted.
        WithdrawFragment.enter(income, 50, true, null);
        Activity withdraw = AppHost.run(1500);
        type(withdraw, R.id.et_withdraw, "10");
        tap(withdraw, R.id.btn_withdraw);
        // After the refusal the form stays on screen, under a dialog whose confirm button offers
        // to certify again and leads to the certification page.
        assertTrue(AppHost.fragment() instanceof WithdrawFragment);
        assertEquals("重新认证", dialog(R.id.tv_confirm));
        tapDialog(R.id.tv_confirm);
        assertTrue(AppHost.fragment() instanceof WithdrawCertificationFragment);
    }

    @Test
    public void uncertifiedMemberCertifiesWithSmsCodeThenWithdrawOpens() {
        tap(openIncome("13800000002"), R.id.rl_withdraw);
        // For an uncertified member, rl_withdraw brings a prompt instead of the form; its confirm
        // button opens certification with the member's phone already filled in.
        assertEquals("提现之前请进行实名认证!", dialog(R.id.tv_msg));
        Activity certification = tapDialog(R.id.tv_confirm);
        assertEquals("13800000002", text(certification, R.id.tv_phone));
        tap(certification, R.id.tv_get_code);
        assertEquals("验证码已发送至13800000002，请注意查收", dialog(R.id.tv_title));
        type(certification, R.id.et_real_name, "周杰");
        type(certification, R.id.et_ID, "31010119950505123X");
        // The code typed is the one the server last issued for this phone.
        type(certification, R.id.et_verify_code, ShopServer.lastCaptcha("13800000002"));
        tap(certification, R.id.btn_pay);
        // A correct name, ID number and code lead on to the one-cent payment page. Afterwards
        // rl_withdraw opens the form with no prompt, so the member now counts as certified.
        assertTrue(AppHost.fragment() instanceof PayOneCentFragment);

        IncomeMainFragment.enter(AppHost.current());
        tap(AppHost.run(1500), R.id.rl_withdraw);
        assertTrue(AppHost.fragment() instanceof WithdrawFragment);
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        tap(openIncome("13800000002"), R.id.rl_withdraw);
        Activity certification = tapDialog(R.id.tv_confirm);
        tap(certification, R.id.tv_get_code);
        String code = ShopServer.lastCaptcha("13800000002");
        type(certification, R.id.et_real_name, "周杰");
        type(certification, R.id.et_ID, "31010119950505123X");
        // Keeps the code's first five characters and ends with 1 if the code ends with 0, and with
        // 0 otherwise. The typed value therefore never equals the issued code.
        type(certification, R.id.et_verify_code, code.endsWith("0") ? code.substring(0, 5) + "1" : code.substring(0, 5) + "0");
        tap(certification, R.id.btn_pay);
        // A wrong code brings a toast, and the page stays on certification.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.fragment() instanceof WithdrawCertificationFragment);
    }

    @Test
    public void bindAnotherWechatAccountThroughWechat() {
        Activity withdraw = tap(openIncome("13800000001"), R.id.rl_withdraw);
        tap(withdraw, R.id.tv_nickname);
        // Tapping the nickname opens a dialog of choices; the last child of its container is the
        // choice used to bind another account.
        LinearLayout choices = ShadowDialog.getLatestDialog().findViewById(R.id.container);
        Activity bind = tap(choices.getChildAt(choices.getChildCount() - 1));
        assertTrue(AppHost.fragment() instanceof BindWithdrawAccountFragment);
        destroyIfFinished(withdraw);

        // Tapping tv_not_authorization fills in the nickname of the newly authorized WeChat
        // account. With an SMS code for the member's phone, submitting returns to a withdraw form
        // that shows the new nickname.
        tap(bind, R.id.tv_not_authorization);
        assertEquals("小美的新微信", text(bind, R.id.tv_nickname));
        tap(bind, R.id.tv_get_code);
        type(bind, R.id.et_verify_code, ShopServer.lastCaptcha("13800000001"));
        Activity again = tap(bind, R.id.btn_submit);
        assertTrue(AppHost.fragment() instanceof WithdrawFragment);
        assertEquals("微信昵称：小美的新微信", text(again, R.id.tv_nickname));
    }

    @Test
    public void yjfWalletPagePicksAnImageAndReturns() throws Exception {
        // The wallet page is opened for a signed-in member; its URL is the configured web host
        // plus /yjf/wallet.htm.
        AppHost.signIn("13800000001");
        PromotionItem item = new PromotionItem();
        item.name = "我的钱包";
        String wallet = ShopConfiguration.getInstance().getWebServiceHost(true) + "/yjf/wallet.htm";
        item.H5url = wallet;
        AppHost.launch();
        WebPageForYjfFragment.enter(AppHost.run(3000), item);
        Activity page = AppHost.run(1000);
        assertTrue(AppHost.fragment() instanceof WebPageForYjfFragment);
        WebView web = ((PullToRefreshWebView) page.findViewById(R.id.webview)).getRefreshableView();
        // The page loads the given URL with the member's ids appended as query parameters: mid
        // 2001, activityId 0 and userId 10001. These are the same ids the home feed's training
        // entry carries.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(wallet + "?mid=2001&activityId=0&userId=10001"));

        // A one-slot array holds the chosen URIs, because the lambda passed as the file-chooser
        // callback can only write through an effectively final reference.
        Uri[][] chosen = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);
        // Choosing a file makes the page start a pick intent for a result; the test answers it
        // with a three-byte temp file.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The callback receives one URI, and a file of the same three bytes sits in the image
        // folder under that URI's last path segment. The picked file is therefore copied there
        // before the web page gets it.
        assertEquals(1, chosen[0].length);
        File copy = new File(ShopConfiguration.getInstance().getImageFolder(), chosen[0][0].getLastPathSegment());
        assertEquals(3, copy.length());

        // A page start at RETURN_URL carries the outcome in its query. The activity then finishes
        // with RESULT_OK and passes resultCode back as an extra.
        shadowOf(web).getWebViewClient().onPageStarted(web,
                WebPageForYjfFragment.RETURN_URL + "?resultCode=EXECUTE_SUCCESS&message=ok", null);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("EXECUTE_SUCCESS", shadowOf(page).getResultIntent().getStringExtra("resultCode"));
    }
}
