/*
 * Drives the order screens end to end with Robolectric, then reads the order store in stubserver
 * to check what each tap changed. Each test logs in, opens a tab of MainActivity and taps through
 * to a list with the helpers of OrdersTestBase, finding rows by their visible text. Effects on the
 * store are checked through ShopActions.order, which status and statusIs read, and through the
 * PAYMENTS and REVIEWS lists of OrderActions. Each wait polls a Callable with waitFor until the
 * screen or the store reaches the expected state.
 */
package com.ydh6.sports.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.selnotec.activity.MainActivity;
import com.ydh6.sports.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.OrderActions;
import stubserver.ShopActions;

/** My orders from the mine tab: pay (the pay stand-in answers unpaid), cancel, track, receive, review, delete. */
public class OrderTest extends OrdersTestBase {

	/**
	 * Looks the order up with first argument "1", the same value addOrder gets in the cancel test.
	 * Returns null when the store has no such order, which statusIs treats as gone.
	 */
	static String status(String orderno) {
		Map<String, Object> o = ShopActions.order("1", orderno);
		return o == null ? null : (String) o.get("status");
	}

	/**
	 * A condition for waitFor that reads the status again on every poll. With a null status it
	 * holds once the order no longer exists; otherwise it holds once the status string equals the
	 * given one exactly.
	 */
	static Callable<Boolean> statusIs(final String orderno, final String status) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return status == null ? status(orderno) == null : status.equals(status(orderno));
			}
		};
	}

	@Test
	public void unpaidOrderPaysThroughTheStandInAndStaysUnpaid() throws Exception {
		login();
		MainActivity main = tab(R.id.tab_mine);
		Activity list = click(main, R.id.fra_mine_pay);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		// row waits until a row showing this order number is bound. That row's pay button starts
		// the detail screen, which open(list) then builds.
		row(lv, "订单号: 201605010001").findViewById(R.id.btn_pay).performClick();
		Activity detail = open(list);
		final ListView modes = (ListView) detail.findViewById(R.id.lv_pay_mode);
		row(modes, "支付宝支付").performClick();
		detail.findViewById(R.id.btn_pay).performClick();
		final View shown = detail.findViewById(R.id.show_view);
		// Holds only once show_view displays the confirm_order_pay_failed string; all(shown) joins
		// the text of its visible TextViews.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return all(shown).contains(shown.getContext().getString(R.string.confirm_order_pay_failed));
			}
		});
		// A failed payment must leave the stored status at "1".
		assertEquals("1", status("201605010001"));
		// The last entry recorded in PAYMENTS must carry this order's number as its ref.
		Map<String, Object> payment = OrderActions.PAYMENTS.get(OrderActions.PAYMENTS.size() - 1);
		assertEquals("201605010001", payment.get("ref"));
	}

	@Test
	public void unpaidOrderNeedsAPayModeAndCanBeCancelled() throws Exception {
		login();
		// Creates a new order for this test: product "2", quantity 1, freight 5.00. The orderno
		// from the returned map is the text row then looks for.
		String orderno = (String) OrderActions.addOrder("1", "1",
				Arrays.asList(stubserver.StubServer.map("productid", "2", "quantity", "1")),
				stubserver.StubServer.map("freight", "5.00"), null).get("orderno");
		Activity list = click(tab(R.id.tab_mine), R.id.ll_all_order);
		row((ListView) list.findViewById(R.id.listview), orderno).findViewById(R.id.rel_order).performClick();
		Activity detail = open(list);
		// Pay is pressed only once the pay-mode list has an adapter, so the list has loaded but no
		// mode is selected yet.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ListView) detail.findViewById(R.id.lv_pay_mode)).getAdapter() != null;
			}
		});
		detail.findViewById(R.id.btn_pay).performClick();
		assertEquals("请选择支付", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.btn_cancel).performClick();
		// Cancelling must move the stored status to "6", after which the detail screen must be
		// finishing.
		waitFor(statusIs(orderno, "6"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detail.isFinishing();
			}
		});
	}

	@Test
	public void shippedOrderIsTrackedAndReceived() throws Exception {
		login();
		Activity list = click(tab(R.id.tab_mine), R.id.fra_mine_wait_gain);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		// The row's check button opens a tracking screen whose content must show the waybill line.
		row(lv, "201604150003").findViewById(R.id.btn_check).performClick();
		final Activity wuliu = open(list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return all(wuliu.findViewById(android.R.id.content)).contains("运单编号: SF1000200030");
			}
		});
		// The row's submit button must move the stored status to "5".
		row(lv, "201604150003").findViewById(R.id.btn_submit).performClick();
		waitFor(statusIs("201604150003", "5"));
	}

	@Test
	public void receivedOrderIsReviewedProductByProductThenDeleted() throws Exception {
		login();
		Activity list = click(tab(R.id.tab_mine), R.id.fra_wait_comment);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		row(lv, "201604010004").findViewById(R.id.btn_comment).performClick();
		Activity comment = open(list);
		ListView products = (ListView) comment.findViewById(R.id.listview);
		// The order has two products. The row showing 计数跳绳 is reviewed first, and submitting it
		// empty must be refused with a toast.
		View second = row(products, "计数跳绳");
		second.findViewById(R.id.btn_submit).performClick();
		assertEquals("评价内容不能为空哦", ShadowToast.getTextOfLatestToast());
		((EditText) second.findViewById(R.id.et_content)).setText("绳子顺滑");
		((RatingBar) second.findViewById(R.id.rating_fight_reply)).setRating(4);
		// The same row view is filled in and submitted. row returns a new unattached view on each
		// call, so text typed into one view is not seen by another.
		second.findViewById(R.id.btn_submit).performClick();
		// Holds once the newest REVIEWS entry is product "6" with this content; an empty list
		// counts as not yet.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Map<String, Object> last = OrderActions.REVIEWS.isEmpty() ? null
						: OrderActions.REVIEWS.get(OrderActions.REVIEWS.size() - 1);
				return last != null && "6".equals(last.get("productid")) && "绳子顺滑".equals(last.get("content"));
			}
		});
		// With one of the two products reviewed the status still reads "5". Reviewing the second
		// product moves it to "4".
		assertEquals("5", status("201604010004"));
		View first = row(products, "速干运动裤");
		((EditText) first.findViewById(R.id.et_content)).setText("很合身");
		((RatingBar) first.findViewById(R.id.rating_fight_reply)).setRating(5);
		first.findViewById(R.id.btn_submit).performClick();
		waitFor(statusIs("201604010004", "4"));

		// The order is deleted from the fra_finished list. statusIs with null waits until the
		// store no longer returns it.
		Activity done = click(tab(R.id.tab_mine), R.id.fra_finished);
		row((ListView) done.findViewById(R.id.listview), "201604010004").findViewById(R.id.btn_delete).performClick();
		waitFor(statusIs("201604010004", null));
		// Deleting the order must leave both reviews recorded.
		assertTrue(OrderActions.REVIEWS.size() >= 2);
	}
}
