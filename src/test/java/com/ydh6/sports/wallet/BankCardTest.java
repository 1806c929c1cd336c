/*
 * Takes a bank card through chained AgentActivity screens. Each click starts the next screen,
 * which open or openForResult builds from the host's started Intent, and finishTo hands a child's
 * result back to its host. The new card's last four digits identify it through the withdraw and
 * the delete. User 1's balance from WalletActions is read before and after to check the amount
 * taken.
 */
package com.ydh6.sports.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnotec.activity.MainActivity;
import com.ydh6.sports.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import stubserver.WalletActions;

/** Bank cards from the withdraw menu: add one, withdraw to it (an amount under the minimum first), delete it. */
public class BankCardTest extends WalletTestBase {

	@Test
	public void addCardWithdrawToItAndDeleteIt() throws Exception {
		login("13800000001", "123456");
		MainActivity main = mineTab();
		Activity wallet = clickRow(main, mineList(main), "我的钱包");
		Activity menu = clickRow(wallet, (ListView) wallet.findViewById(R.id.listview), "提现");
		clickItem((ListView) menu.findViewById(R.id.listview), "提现到银行卡");
		final Activity cards = open(menu);
		final ListView list = (ListView) cards.findViewById(R.id.listview);
		waitForRow(list, "张明  尾号3445");

		// Add a card: pick the bank, fill the form with the code sent to the phone.
		waitForRow(list, "+ 添加银行卡").findViewById(R.id.ll_add_bank).performClick();
		// The card list and the add form are opened for a result, so each can hear back from the
		// screen it started.
		final Activity add = openForResult(cards);
		add.findViewById(R.id.choose_bank).performClick();
		Activity banks = openForResult(add);
		ListView bankList = (ListView) banks.findViewById(R.id.listview);
		waitForRow(bankList, "招商银行");
		// The bank row is clicked on a laid-out view, and later(300) lets its posted work run
		// before the bank list hands its result back.
		shownRow(bankList, "招商银行").performClick();
		later(300);
		finishTo(banks, add);
		type(add, R.id.tv_bank_number, "6225880137651234");
		type(add, R.id.tv_name, "张明");
		type(add, R.id.tv_id_card, "110101199001011234");
		type(add, R.id.tv_phone, "13800000001");
		// A code that is not the one sent is refused.
		type(add, R.id.tv_vcode, "000000");
		add.findViewById(R.id.btn_submit).performClick();
		assertEquals("验证码错误", toast());
		// A refused code leaves the form open, so the same form is retried with the code that was
		// really sent.
		assertFalse(add.isFinishing());
		smsCode(add, R.id.tv_vcode, "13800000001");
		add.findViewById(R.id.btn_submit).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// The card list gets the add form's result before the new bank's row is looked for.
		finishTo(add, cards);
		assertTrue(row(list, "招商银行") != null);

		// Withdraw to it: 5 yuan is refused on the screen, 20 yuan goes out.
		clickItem(list, "张明  尾号1234");
		Activity sure = open(cards);
		type(sure, R.id.et_id_card, "110101199001011234");
		type(sure, R.id.et_phone, "13800000001");
		type(sure, R.id.et_amount, "5");
		final BigDecimal before = WalletActions.balance("1");
		sure.findViewById(R.id.btn_submit).performClick();
		// The toast is read at once after the click, with no wait, because 5 yuan is refused on
		// the screen.
		assertEquals("体现金额不能少于10元", toast());
		type(sure, R.id.et_amount, "20");
		sure.findViewById(R.id.btn_submit).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertTrue(allTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString()
				.contains("招商银行 尾号1234"));
		// The balance was read before the 5 yuan attempt, so before minus 20 shows that only the
		// 20 yuan left the balance.
		assertEquals(before.subtract(new BigDecimal("20")), WalletActions.balance("1"));

		// Delete it through the list's long-press menu.
		final int position = list.getCount() - 2;
		cards.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(1) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(new View(cards), position, position);
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(list, "张明  尾号1234") == null;
			}
		});
		assertEquals("删除成功", toast());
	}
}
