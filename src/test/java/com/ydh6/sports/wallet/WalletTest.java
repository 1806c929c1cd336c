/*
 * Exercises the wallet screens, each opened by clickRow from the screen before it, and compares
 * them with the stub server's numbers through WalletActions. Money checks read the balance just
 * before an action and compare it afterward, so the tests do not rest on the seeded amounts.
 */
package com.ydh6.sports.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotec.activity.MainActivity;
import com.ydh6.sports.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import stubserver.WalletActions;

/** The wallet from the mine tab: balance, bill, commissions, top up, and withdrawing through the withdraw menu. */
public class WalletTest extends WalletTestBase {

	@Test
	public void walletShowsBalanceBillAndCommissions() throws Exception {
		login("13800000001", "123456");
		MainActivity main = mineTab();
		Activity wallet = clickRow(main, mineList(main), "我的钱包");
		ListView rows = (ListView) wallet.findViewById(R.id.listview);
		// toPlainString keeps the BigDecimal's scale and never uses an exponent, so a stored
		// 120.00 is expected to show as ￥120.00.
		String balance = "￥" + WalletActions.balance("1").toPlainString();
		waitForRow(rows, balance);

		Activity bill = clickRow(wallet, rows, "余额");
		assertEquals(balance, ((TextView) bill.findViewById(R.id.tv_my_balance)).getText().toString());
		ListView lines = (ListView) bill.findViewById(R.id.lv_balance);
		waitForRow(lines, "购物消费");
		bill.findViewById(R.id.rb_income).performClick();
		// The spending row must be gone after the income tab, so the list was replaced, not added
		// to.
		waitForRow(lines, "直播打赏");
		assertNull(row(lines, "购物消费"));

		final Activity incomes = clickRow(wallet, rows, "佣金");
		assertEquals("49.30", ((TextView) incomes.findViewById(R.id.tv_total)).getText().toString());
		final ListView list = (ListView) incomes.findViewById(R.id.listview);
		waitForRow(list, "分成收入");
		assertEquals(2, rowCount(list));
		assertTrue(allTexts(row(list, "打赏收入")).contains("￥36.50"));

		// A user with no commissions sees them as ￥0.00.
		login("13800000002", "654321");
		main = mineTab();
		wallet = clickRow(main, mineList(main), "我的钱包");
		assertTrue(allTexts(waitForRow((ListView) wallet.findViewById(R.id.listview), "佣金")).contains("￥0.00"));
	}

	@Test
	public void topUpGoesToAlipayAndShowsTheUnpaidAnswer() throws Exception {
		login("13800000001", "123456");
		MainActivity main = mineTab();
		Activity wallet = clickRow(main, mineList(main), "我的钱包");
		final Activity pay = clickRow(wallet, (ListView) wallet.findViewById(R.id.listview), "充值");
		type(pay, R.id.et_amount, "100");
		BigDecimal before = WalletActions.balance("1");
		pay.findViewById(R.id.btn_submit).performClick();
		// The pay-mode chooser is the latest dialog shown by the submit click.
		Dialog modes = ShadowDialog.getLatestDialog();
		modes.findViewById(R.id.rel_alipay).performClick();
		modes.findViewById(R.id.iv_pay_method_pay).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pay.findViewById(R.id.show_view).isShown();
			}
		});
		// The text list's toString gives the bracketed form, so the pane must hold exactly this
		// one text.
		assertEquals("[支付失败]", allTexts(pay.findViewById(R.id.show_view)).toString());
		// An unpaid top-up leaves the balance as it was.
		assertEquals(before, WalletActions.balance("1"));
	}

	@Test
	public void withdrawMenuSendsTheFormToAlipay() throws Exception {
		login("13800000001", "123456");
		MainActivity main = mineTab();
		Activity wallet = clickRow(main, mineList(main), "我的钱包");
		Activity menu = clickRow(wallet, (ListView) wallet.findViewById(R.id.listview), "提现");
		clickItem((ListView) menu.findViewById(R.id.listview), "提现到支付宝");
		Activity form = open(menu);
		type(form, R.id.et_account, "13800000002");
		type(form, R.id.et_cash, "30");
		final BigDecimal before = WalletActions.balance("1");
		form.findViewById(R.id.btn_submit).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// toast() is checked for null first, because no toast may have been shown when the
				// condition first runs.
				return toast() != null && toast().contains("支付宝 13800000002");
			}
		});
		assertEquals(before.subtract(new BigDecimal("30")), WalletActions.balance("1"));
	}
}
