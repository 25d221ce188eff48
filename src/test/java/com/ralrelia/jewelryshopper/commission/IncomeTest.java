/*
 * Drives the income pages under Robolectric against a local ShopServer, signed in as member
 * 13800000001 in every test. Each test opens the income main page with openIncome, taps one of its
 * entries, then reads the texts of the page or of its list rows through Income's tap, rows and
 * text helpers. AppHost.fragment() names the fragment showing after each step, so every assertion
 * checks both where a tap leads and what that screen shows for this member.
 */
package com.ralrelia.jewelryshopper.commission;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralrelia.jewelryshopper.AppHost;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.IncomeRecord;
import com.ralrelia.jewelryshopper.module.commission.fragment.FavorCommissionListFragment;
import com.ralrelia.jewelryshopper.module.commission.fragment.FavorCommissionOrderListFragment;
import com.ralrelia.jewelryshopper.module.commission.fragment.IncomeDetailFragment;
import com.ralrelia.jewelryshopper.module.commission.fragment.IncomeMainFragment;
import com.ralrelia.jewelryshopper.module.commission.fragment.IncomeRecordFragment;
import com.ralrelia.jewelryshopper.module.commission.fragment.TotalIncomeFragment;
import com.ralrelia.jewelryshopper.module.order.fragment.CustomerOrderDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import shopserver.ShopServer;

import static com.ralrelia.jewelryshopper.commission.Income.openIncome;
import static com.ralrelia.jewelryshopper.commission.Income.rows;
import static com.ralrelia.jewelryshopper.commission.Income.tap;
import static com.ralrelia.jewelryshopper.commission.Income.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The income page, its records, settled and pending income, the monthly reservation commission. */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest {

    @Before
    public void startServer() throws Exception {
        ShopServer.start(AppHost.PORT);
    }

    @After
    public void stopServer() {
        ShopServer.stop();
    }

    @Test
    public void incomePageShowsTotalsFromPersonalTab() {
        Activity income = openIncome("13800000001");
        assertTrue(AppHost.fragment() instanceof IncomeMainFragment);
        // The total is ¥270.90 and the withdrawable amount ¥170.90; their ¥100.00 gap matches the
        // withdrawal at the top of the records. The online commission ¥574.00 is 352 + 222, the
        // two months listed in monthlyReservationCommissionAndItsGoods.
        assertEquals("¥270.90", text(income, R.id.tv_total_income));
        assertEquals("¥170.90", text(income, R.id.tv_withdraw));
        assertEquals("¥574.00", text(income, R.id.tvOnlineIncome));
    }

    @Test
    public void recordsListNewestFirstAndDetailFetched() {
        tap(openIncome("13800000001"), R.id.rl_income);
        assertTrue(AppHost.fragment() instanceof IncomeRecordFragment);
        List<View> rows = rows(AppHost.fragment());
        assertEquals(3, rows.size());
        // Rows come newest first: the ¥100.00 withdrawal is at the top, and the income of ¥64.50
        // for order JX201804150004 is third.
        assertEquals("提现  林小美", text(rows.get(0), R.id.tv_name));
        assertEquals("-¥100.00", text(rows.get(0), R.id.tv_money));
        assertEquals("收入  JX201804150004", text(rows.get(2), R.id.tv_name));
        assertEquals("+¥64.50", text(rows.get(2), R.id.tv_money));

        // The detail is entered with a hand-built record that holds only an id and a type, so what
        // it shows has to come from a fetch by that id, not from the list row.
        IncomeRecord record = new IncomeRecord();
        record.id = 1;
        record.doType = 1;
        IncomeDetailFragment.enter(AppHost.current(), record);
        Activity detail = AppHost.run(1500);
        assertTrue(AppHost.fragment() instanceof IncomeDetailFragment);
        // The detail prints the amount as ¥64.5, without the trailing zero the list shows for the
        // same record.
        assertEquals("¥64.5", text(detail, R.id.tv_money));
        assertEquals("JX201804150004", text(detail, R.id.tv_number));
        assertEquals("收入", text(detail, R.id.tv_type));
        assertTrue(text(detail, R.id.tv_time).startsWith("2018-05-17"));
    }

    @Test
    public void settledAndPendingIncomeListTheirOrders() {
        tap(openIncome("13800000001"), R.id.rl_total_income);
        assertTrue(AppHost.fragment() instanceof TotalIncomeFragment);
        // The test takes child fragment 0 as the settled tab and child fragment 1 as the pending
        // tab.
        List<Fragment> tabs = AppHost.fragment().getChildFragmentManager().getFragments();
        List<View> settled = rows(tabs.get(0));
        assertEquals(2, settled.size());
        assertEquals("18K金钻石戒指", text(settled.get(0), R.id.tv_name));
        assertEquals("+¥206.40", text(settled.get(0), R.id.tv_order_commission));
        assertEquals("Pt950铂金项链", text(settled.get(1), R.id.tv_name));
        List<View> pending = rows(tabs.get(1));
        assertEquals(1, pending.size());
        assertEquals("足金莲花吊坠", text(pending.get(0), R.id.tv_name));
        // Pending rows show the order's total money in tv_totalmoney, where settled rows show
        // their commission in tv_order_commission.
        assertEquals("+¥3280.00", text(pending.get(0), R.id.tv_totalmoney));

        // Tapping a pending row opens that order's customer detail.
        tap(pending.get(0));
        assertTrue(AppHost.fragment() instanceof CustomerOrderDetailFragment);
    }

    @Test
    public void monthlyReservationCommissionAndItsGoods() {
        tap(openIncome("13800000001"), R.id.llOnlineCommision);
        assertTrue(AppHost.fragment() instanceof FavorCommissionListFragment);
        List<View> months = rows(AppHost.fragment());
        assertEquals(2, months.size());
        // Months are listed newest first, and their commission figures are shown bare, with no
        // currency sign or decimals.
        assertEquals("2018-06月提单佣金", text(months.get(0), R.id.tvDate));
        assertEquals("352", text(months.get(0), R.id.tvOnlineIncome));
        assertEquals("222", text(months.get(1), R.id.tvOnlineIncome));

        // The second, older month lists the goods its commission came from; tv_count shows a
        // quantity as X followed by the number.
        tap(months.get(1));
        assertTrue(AppHost.fragment() instanceof FavorCommissionOrderListFragment);
        List<View> goods = rows(AppHost.fragment());
        assertEquals(2, goods.size());
        assertEquals("足金福字手镯", text(goods.get(0), R.id.tv_name));
        assertEquals("佣金 ￥150.00", text(goods.get(0), R.id.tv_commission));
        assertEquals("足金转运珠手链", text(goods.get(1), R.id.tv_name));
        assertEquals("X2", text(goods.get(1), R.id.tv_count));
    }
}
