/*
 * Robolectric tests of the one-cent payment screen and the pay success page against ShopServer,
 * with a member signed in and the main activity launched before each test. Paying brings
 * WXPayEntryActivity to the front, and the answer it handles decides the outcome: an unpaid answer
 * shows a retry prompt and keeps the pay screen open, while a paid answer finishes it and opens
 * WithdrawFragment. The success-page test enters PaySuccessFragment directly with an Order built
 * in the test.
 */
package com.ralrelia.jewelryshopper.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.Order;
import com.ralrelia.jewelryshopper.module.commission.fragment.PayOneCentFragment;
import com.ralrelia.jewelryshopper.module.commission.fragment.WithdrawFragment;
import com.ralrelia.jewelryshopper.module.order.fragment.PaySuccessFragment;
import com.ralrelia.jewelryshopper.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** WeChat pay through WXPayHandler and the WeChat stand-in (which answers unpaid). */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * The activity in front after launch settles, used as the context to open screens from.
     */
    private Activity mMain;

    @Before
    public void start() throws Exception {
        ShopServer.start(AppHost.PORT);
        AppHost.signIn("13800000001");
        AppHost.launch();
        AppHost.run(2000);
        mMain = AppHost.current();
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    private Activity openPayOneCent() {
        // The activity in front after entering is the pay screen the tests click on and later
        // check for finishing.
        PayOneCentFragment.enter(mMain, 100.0);
        AppHost.run(1000);
        return AppHost.current();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void unpaidAnswerShowsTheRetryAndRetryPaysAgain() {
        Activity pay = openPayOneCent();
        pay.findViewById(R.id.btn_pay).performClick();
        AppHost.run(1500);
        // The unpaid answer leaves WXPayEntryActivity in front with the app's prompt offering to
        // pay again.
        assertTrue(AppHost.current() instanceof WXPayEntryActivity);
        Dialog retry = Screens.prompt();
        assertEquals("支付失败", title(retry));
        assertEquals("重新支付", ((TextView) retry.findViewById(R.id.tv_confirm)).getText().toString());

        retry.findViewById(R.id.tv_confirm).performClick();
        AppHost.run(1500);
        Dialog again = Screens.prompt();
        // A different dialog proves the retry paid again and got a fresh answer, rather than
        // leaving the first prompt showing.
        assertNotSame(retry, again);
        assertEquals("支付失败", title(again));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void paidAnswerMovesOnToTheWithdrawal() {
        Activity pay = openPayOneCent();
        // WeChat's answer "paid", as the stand-in's handleIntent reads it: set by this test only.
        Intent paid = new Intent(mMain, WXPayEntryActivity.class);
        paid.putExtra("wxapi_resp_kind", "pay");
        // In the WeChat SDK an errcode of 0 is the success code, so this intent reads as a
        // completed payment.
        paid.putExtra("wxapi_resp_errcode", 0);
        mMain.startActivity(paid);
        AppHost.run(1500);
        assertTrue(pay.isFinishing());
        assertTrue(AppHost.fragment() instanceof WithdrawFragment);
    }

    @Test
    public void paySuccessPageShowsTheOrderTotal() {
        Order order = new Order();
        order.orderMainId = "M201806050003";
        order.orderTotalMoney = 1760.0;
        PaySuccessFragment.enter(mMain, order);
        AppHost.run(500);
        Activity done = AppHost.current();
        // The total is shown as the double's string form, so 1760.0 appears as "1760.0" with its
        // trailing ".0".
        assertEquals("支付金额：¥1760.0", ((TextView) done.findViewById(R.id.tv_money_success)).getText().toString());
        done.findViewById(R.id.btn_enter).performClick();
        // The button finishes the page at once; no run is needed before the check.
        assertTrue(done.isFinishing());
    }
}
