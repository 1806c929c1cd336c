/*
 * Exercises screens outside the order flow. Each is reached by tapping from a newly built
 * MainActivity after logging in, and each test checks both what the screen shows and what
 * stubserver recorded. Text checks go through all and the shows condition, and stored effects
 * through AccountActions and OrderActions.RECHARGES. Where a tap must reach a real child of a list
 * or grid, the test measures and lays the view out at 1080 by 1920 itself so the children exist.
 */
package com.ydh6.sports.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.MainActivity;
import com.selnotec.bean.AddressGoodsInfo;
import com.ydh6.sports.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.taptwo.android.widget.ViewFlow;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.AccountActions;
import stubserver.OrderActions;

/**
 * Returns, the point zone and my points, phone recharge (from a match ad), messages and the collection, each
 * from the app's start.
 */
public class PromotionsTest extends OrdersTestBase {

	/**
	 * A waitFor condition that holds once the visible text under root contains text. root is read
	 * again on every poll.
	 */
	static Callable<Boolean> shows(final View root, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return all(root).contains(text);
			}
		};
	}

	@Test
	public void returnOpensItsDetail() throws Exception {
		login();
		Activity returns = click(tab(R.id.tab_mine), R.id.fra_mine_return);
		View row = row((AbsListView) returns.findViewById(R.id.lv_return_back), "速干运动裤");
		// status "0": the list and the detail both read 退款失败
		assertTrue(all(row).contains("退款失败"));
		// The list row itself opens the detail, which is built from the activity the returns
		// screen started.
		row.performClick();
		Activity detail = open(returns);
		// Waits for the amount line first, so the checks on reason and state that follow run
		// against a filled detail.
		waitFor(shows(detail.findViewById(android.R.id.content), "退款金额: 159.00"));
		assertTrue(all(detail.findViewById(android.R.id.content)).contains("尺码不合适"));
		assertTrue(all(detail.findViewById(android.R.id.content)).contains("退款失败"));
	}

	@Test
	public void pointsExchangeToAnAddressAndShowInMyPoints() throws Exception {
		login();
		// The balance before the exchange is read from the store for user "1", and the expected
		// remainder is derived from it.
		int before = Integer.parseInt((String) AccountActions.user("1").get("point"));
		MainActivity main = tab(R.id.tab_home);
		Activity zone = click(main, R.id.tv_home_point);
		row((GridView) zone.findViewById(R.id.gv_point_zoom), "加厚瑜伽垫").findViewById(R.id.btn_exchange).performClick();
		Activity sure = open(zone);
		sure.findViewById(R.id.btn_buy_now).performClick();
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
		sure.findViewById(R.id.tv_address).performClick();
		// Tapping the address starts a screen for result, and its intent must carry extra_fragment
		// 290.
		Intent pick = shadowOf(sure).getNextStartedActivityForResult().intent;
		assertEquals(290, pick.getIntExtra("extra_fragment", 0));
		// The chosen address is built from JSON with Gson and handed back as a RESULT_OK result
		// under the "address" extra.
		AddressGoodsInfo address = new Gson().fromJson(
				"{\"id\":\"1\",\"consignee\":\"张明\",\"phone\":\"13800000001\",\"areaname\":\"北京市朝阳区\",\"address\":\"建国路1号\"}",
				AddressGoodsInfo.class);
		shadowOf(sure).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("address", address));
		sure.findViewById(R.id.btn_buy_now).performClick();
		// The exchange costs 100 points. With 500 before, for example, the dialog must report 400
		// left.
		final int left = before - 100;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// There may be no dialog yet, hence the null check before its decor view is read.
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && all(d.getWindow().getDecorView()).contains("兑换成功,您的剩余积分为" + left);
			}
		});
		Activity mine = click(tab(R.id.tab_mine), R.id.tv_point);
		// row waits until a row showing -100 is bound in my points.
		row((ListView) mine.findViewById(R.id.listview), "-100");
	}

	@Test
	public void phoneCreditRechargeFromAMatchAdStaysUnpaid() throws Exception {
		login();
		MainActivity main = OffersTest.main();
		// A tap on imageview2 in the second home child starts the match list from the main
		// activity.
		OffersTest.home(main).getChildAt(1).findViewById(R.id.imageview2).performClick(); // 约战
		Activity matches = open(main);
		final ListView list = (ListView) matches.findViewById(R.id.lv_fight_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		// the top block below the pull-to-refresh header holds the ad carousel
		final ViewFlow ads = (ViewFlow) list.getAdapter().getView(1, null, list).findViewById(R.id.viewflow);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ads.getAdapter() != null;
			}
		});
		// tap the carousel's ads in turn until one opens the phone recharge screen (306)
		Intent next = null;
		// At most ten ads are tried. Each tap's started intent replaces the previous one, and the
		// loop stops at the first intent whose EXTRA_FRAGMENT is 306.
		for (int i = 0; i < 10 && (next == null || next.getIntExtra(AgentActivity.EXTRA_FRAGMENT, 0) != 306); i++) {
			((View) ads.getAdapter().instantiateItem(ads, i)).performClick();
			next = shadowOf(matches).getNextStartedActivity();
		}
		assertEquals(306, next.getIntExtra(AgentActivity.EXTRA_FRAGMENT, 0));
		// The recharge screen is built directly from that intent.
		Activity charge = Robolectric.buildActivity(AgentActivity.class, next).setup().get();
		charge.findViewById(R.id.btn_submit).performClick();
		assertEquals("您还未选择充值金额", ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) charge.findViewById(R.id.gv_tel_charge);
		// Measuring and laying out the grid creates its child views, so the radio of the second
		// option can be tapped. The amount assertion below shows that this option is 50.
		grid.measure(1080, 1920);
		grid.layout(0, 0, 1080, 1920);
		((ViewGroup) grid.getChildAt(1)).findViewById(R.id.rb_charge).performClick();
		((EditText) charge.findViewById(R.id.et_charge)).setText("13912345678");
		charge.findViewById(R.id.btn_submit).performClick();
		// Submitting with an amount and a number shows a pay dialog. Its alipay row is chosen
		// before the pay icon is tapped.
		Dialog pay = ShadowDialog.getLatestDialog();
		pay.findViewById(R.id.rel_alipay).performClick();
		// The count is taken before paying, so once the size grows by one the new recharge sits at
		// index count.
		final int count = OrderActions.RECHARGES.size();
		pay.findViewById(R.id.iv_pay_method_pay).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return OrderActions.RECHARGES.size() == count + 1;
			}
		});
		Map<String, Object> r = OrderActions.RECHARGES.get(count);
		assertEquals("50", r.get("amount"));
		assertEquals("13912345678", r.get("account"));
		// The recharge must still be at status "0" once the screen reports that payment failed.
		waitFor(shows(charge.findViewById(R.id.show_view), charge.getString(R.string.confirm_order_pay_failed)));
		assertEquals("0", r.get("status"));
	}

	@Test
	public void messagesAreSwipedAwayAndSettingsOpen() throws Exception {
		login();
		Activity messages = click(tab(R.id.tab_home), R.id.tv_home_message);
		ListView list = (ListView) messages.findViewById(R.id.listview);
		row(list, "优惠券到账");
		// The list is measured and laid out so its rows become real children. find only returns
		// new unattached views, while the delete tap must reach a row the list holds.
		list.measure(1080, 1920);
		list.layout(0, 0, 1080, 1920);
		ViewGroup menuRow = null;
		// If several children show the text, the last one is kept.
		for (int i = 0; i < list.getChildCount(); i++)
			if (all(list.getChildAt(i)).contains("优惠券到账"))
				menuRow = (ViewGroup) list.getChildAt(i);
		((ViewGroup) menuRow.getChildAt(menuRow.getChildCount() - 1)).getChildAt(0).performClick();
		// Clicking the first child of the row's last child deletes the message. The wait ends when
		// the latest toast reads 已删除.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null && "已删除".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Idling the main looper runs pending main-thread work before the adapter is searched
		// again.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, find(list, "优惠券到账"));
		assertTrue(find(list, "订单已发货") != null);
		// The header's image button opens message settings, whose action bar must show the title.
		messages.findViewById(R.id.header_layout_rightview_container).findViewById(R.id.header_layout_imagebuttonlayout)
				.performClick();
		Activity settings = open(messages);
		assertTrue(all(settings.findViewById(R.id.action_bar)).contains("消息设置"));
	}

	@Test
	public void collectionOpensFromTheMineTab() throws Exception {
		login();
		// Both collected items must be bound in the collection list.
		Activity collection = click(tab(R.id.tab_mine), R.id.ll_collect);
		row((ListView) collection.findViewById(R.id.listview), "速干运动裤");
		row((ListView) collection.findViewById(R.id.listview), "室内外篮球");
	}
}
