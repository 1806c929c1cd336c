/*
 * Drives one order from the cart to an unpaid WeChat Pay answer. It fills the cart, address and
 * coupon through HttpUtil calls, then works MainActivity's cart tab, the AgentActivity screen that
 * settle starts, and WXPayEntryActivity. Each asynchronous step is followed by a waitFor condition
 * on the view or captured Intent it changes. The Intent caught from one screen is what builds the
 * next one. The stored order is then read back from ShopActions to check its status and pay mode.
 */
package com.ydh6.sports.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.MainActivity;
import com.selnotec.bean.ConfirmGoodsInfo;
import com.selnotec.bean.CouponListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;
import com.ydh6.sports.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ShopActions;

/**
 * Cart tab, settle (with the claimed coupon the order can use), confirm the order with WeChat Pay: the pay
 * stand-in answers unpaid and the screen says so.
 */
public class OrderPayTest extends ShopTestSupport {

	@Test
	public void confirmedOrderThatIsNotPaidShowsTheFailure() throws Exception {
		login("13800000002", "654321");
		addToCart("5", "3"); // 207 yuan of 运动用品店's goods: its 满199减20 applies
		// Both requests below share one callback, so the count tells when both replies are back,
		// whatever isSuccess says; a failed reply still counts.
		final AtomicInteger replies = new AtomicInteger();
		JsonCallBack counted = new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				replies.incrementAndGet();
			}
		};
		RequestParams address = new RequestParams();
		address.addQueryStringParameter("consignee", "李娜");
		address.addQueryStringParameter("phone", "13800000002");
		address.addQueryStringParameter("areaname", "上海市浦东新区");
		address.addQueryStringParameter("address", "世纪大道1号");
		HttpUtil.addAddress(address, counted);
		HttpUtil.receiveCoupon("1", counted);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return replies.get() == 2;
			}
		});

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_cart).performClick();
		final ListView lines = (ListView) main.findViewById(R.id.lv_shopping_cart);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Select-all has nothing to tick until the adapter holds the cart rows.
				return lines.getAdapter() != null && lines.getAdapter().getCount() > 0;
			}
		});
		main.findViewById(R.id.cb_shopping_cart_select_all).performClick();
		main.findViewById(R.id.tv_shopping_cart_pay).performClick();
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The assignment inside the condition keeps the Intent, because
				// getNextStartedActivity takes it off the started list and a second call would
				// give null.
				return (next[0] = shadowOf(main).getNextStartedActivity()) != null;
			}
		});
		assertEquals(288, next[0].getIntExtra(AgentActivity.EXTRA_FRAGMENT, 0));
		// The coupons ride in the Intent as a Serializable ConfirmGoodsInfo, and only the first is
		// checked: 207 is at least 199, so that coupon is offered.
		List<CouponListInfo> coupons = ((ConfirmGoodsInfo) next[0].getSerializableExtra("com.qianseit.westore.EXTRA_DATA"))
				.getCouponListInfos();
		assertEquals("满199减20", coupons.get(0).getName());

		ActivityController<AgentActivity> confirm = open(next[0]);
		final AgentActivity screen = confirm.get();
		ListView payModes = (ListView) screen.findViewById(R.id.lv_pay_mode);
		// The row is built apart from the list by the adapter and clicked directly, so only the
		// row's own listener runs.
		payModes.getAdapter().getView(0, null, payModes).performClick(); // 微信支付
		screen.findViewById(R.id.tv_order_identify_ensure).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return (next[0] = shadowOf(screen).getNextStartedActivity()) != null;
			}
		});
		assertTrue(texts(screen.findViewById(R.id.show_view)).contains("支付结果确认中..."));
		// The last order of user 2 is the one just placed.
		List<Map<String, Object>> orders = ShopActions.orders("2");
		Map<String, Object> order = orders.get(orders.size() - 1);
		assertEquals("1", order.get("status"));
		assertEquals("1", order.get("paymodeid"));

		// WeChat hands its answer to the app's result activity; back on the order screen it shows.
		assertEquals(WXPayEntryActivity.class.getName(), next[0].getComponent().getClassName());
		// The result activity is built with the caught Intent so that it takes the answer before
		// the confirm screen is paused and resumed to show it.
		Robolectric.buildActivity(WXPayEntryActivity.class, next[0]).setup();
		confirm.pause().resume();
		assertTrue(texts(screen.findViewById(R.id.show_view)).contains("支付失败"));
	}
}
