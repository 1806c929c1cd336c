/*
 * Robolectric tests that start from the main screen's home or mine tab and walk through free buy,
 * flash sales, coupons, follows and the headline's web page. The home helper waits until the home
 * container holds its six blocks, and tests then open screens through the image views of blocks 0
 * and 1. Other helpers wait for a given toast, choose a district in the free-buy popup and find
 * the pager page showing a text. Results are checked against the screens, the stub server's
 * recorded orders and the app's saved options.
 */
package com.ydh6.sports.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.selnotec.activity.MainActivity;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.HorizontalListView;
import com.ydh6.sports.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.ShopActions;
import stubserver.StubServer;

/** Free buy, flash sales, coupons, follows and the shared web page, each from the app's start. */
public class OffersTest extends OrdersTestBase {

	/** The home tab with its blocks loaded (the blocks are made once per process: start them afresh). */
	static ViewGroup home(MainActivity main) throws Exception {
		final ViewGroup home = (ViewGroup) main.findViewById(R.id.home_container);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Six children means every block has been added. Callers then pick blocks by
				// index, so they rely on this order.
				return home.getChildCount() == 6;
			}
		});
		return home;
	}

	static MainActivity main() {
		// setup() runs the activity's lifecycle up to a resumed state, so its views exist on
		// return.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void toast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest toast is compared, so a toast with the same text left from an
				// earlier step also satisfies this.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Picks a district in the city popup of the free-buy screen. */
	static void district(Activity free, String name) {
		((CheckBox) free.findViewById(R.id.cb_location)).setChecked(true);
		// The popup only exists after the box is checked, so it is read right after that call.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((RadioButton) find((GridView) popup.getContentView().findViewById(R.id.gv_popup_select), name)
				.findViewById(R.id.tv_select_district)).performClick();
	}

	@Test
	public void freeBuyByDistrictIsClaimed() throws Exception {
		login();
		// The current city is saved before the main screen is built, so the free-buy popup offers
		// that city's districts.
		Run.savePrefs(RuntimeEnvironment.getApplication(), "current_city", "北京市");
		MainActivity main = main();
		home(main).getChildAt(1).findViewById(R.id.imageview1).performClick();
		Activity free = open(main);
		ListView list = (ListView) free.findViewById(R.id.lv_free_list);
		row(list, "加厚瑜伽垫");
		district(free, "东城区");
		// This district is expected to show only the sold-out message row.
		row(list, "对不起,您来晚了!商品抢光啦!");
		district(free, "朝阳区");
		row(list, "计数跳绳").performClick();
		// After switching districts, the first district's product must be gone from the list.
		assertNull(find(list, "加厚瑜伽垫"));
		final Activity detail = open(free);
		waitFor(shows(detail.findViewById(R.id.pullToNextLayout), "计数跳绳"));
		detail.findViewById(R.id.btn_buy_now).performClick();
		Activity sure = open(detail);
		sure.findViewById(R.id.btn_buy_now).performClick();
		// The claim succeeds when the latest dialog's views contain the success message.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && all(d.getWindow().getDecorView()).contains("领取成功,我们会尽快为您发货");
			}
		});
		// The newest order recorded for user "1" must be a free claim with status "2".
		Map<String, Object> order = ShopActions.orders("1").get(ShopActions.orders("1").size() - 1);
		assertEquals("free", order.get("kind"));
		assertEquals("2", order.get("status"));
	}

	/** The page of the pager that shows this text. */
	static View page(final ViewGroup pager, final String text) throws Exception {
		// This first waits until some page shows the text, then returns that page. The final null
		// is reached only if the page disappears between the wait and the search.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < pager.getChildCount(); i++)
					if (all(pager.getChildAt(i)).contains(text))
						return true;
				return false;
			}
		});
		for (int i = 0; i < pager.getChildCount(); i++)
			if (all(pager.getChildAt(i)).contains(text))
				return pager.getChildAt(i);
		return null;
	}

	@Test
	public void flashSaleSlotsCountDownAndRemind() throws Exception {
		login();
		MainActivity main = main();
		// The third image view of home block 1 opens the flash sales.
		home(main).getChildAt(1).findViewById(R.id.imageview3).performClick();
		Activity kill = open(main);
		ViewGroup pager = (ViewGroup) kill.findViewById(R.id.pager);
		// the ended slot's sold-out product: its button opens nothing
		View ended = row((ListView) page(pager, "速干运动裤").findViewById(R.id.listview), "速干运动裤");
		ended.findViewById(R.id.btn_remind).performClick();
		// Tapping the button of a sold-out product in the ended slot must start no activity.
		assertNull(shadowOf(kill).getNextStartedActivity());
		// The running slot shows a countdown to its end, with hours from 00 to 02.
		assertTrue(all(page(pager, "抢购中")).matches(".*距结束 0[0-2]:\\d\\d:\\d\\d.*"));
		comingRemind(kill).performClick();
		toast("设置提醒成功,开抢前会通知您");
		// Bound again (a scroll), the row still shows the reminder as set.
		View coming = row((ListView) page(pager, "可调节哑铃 10kg").findViewById(R.id.listview), "可调节哑铃 10kg");
		assertEquals(R.drawable.icon_btn_cancel_remind,
				shadowOf(((ImageView) coming.findViewById(R.id.btn_remind)).getDrawable()).getCreatedFromResId());
		// The reminder is stored in the "skilltime" option, which then contains "\"4\"".
		assertTrue(Run.loadOptionString(kill, "skilltime", "").contains("\"4\""));
		// Opened again, the flash sales show the reminder as set (the button cancels it).
		home(main).getChildAt(1).findViewById(R.id.imageview3).performClick();
		assertEquals(R.drawable.icon_btn_cancel_remind, shadowOf(comingRemind(open(main)).getDrawable()).getCreatedFromResId());
		// The title bar's right-hand button opens the list of set reminders.
		kill.findViewById(R.id.header_layout_rightview_container).findViewById(R.id.header_layout_imagebuttonlayout)
				.performClick();
		Activity remind = open(kill);
		ListView reminders = (ListView) remind.findViewById(R.id.listview);
		row(reminders, "1人已设置提醒").findViewById(R.id.btn_remind).performClick();
		toast("已取消提醒");
		// Cancelling the reminder removes the dumbbells from the reminders list.
		assertNull(find(reminders, "可调节哑铃 10kg"));
	}

	/** The remind button of the dumbbells on the flash sales' slot to come. */
	static ImageView comingRemind(Activity kill) throws Exception {
		final HorizontalListView slots = (HorizontalListView) kill.findViewById(R.id.lv_time_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return slots.getAdapter() != null;
			}
		});
		// Index 2 of the slot strip is treated as the slot to come; tapping it shows that slot's
		// page, which counts down to its start.
		slots.performItemClick(slots.getAdapter().getView(2, null, slots), 2, 2);
		View coming = page((ViewGroup) kill.findViewById(R.id.pager), "可调节哑铃 10kg");
		assertTrue(all(coming).contains("距开始"));
		return (ImageView) row((ListView) coming.findViewById(R.id.listview), "可调节哑铃 10kg").findViewById(R.id.btn_remind);
	}

	@Test
	public void couponsMineAndAShopsToClaim() throws Exception {
		login();
		// The user's own coupons are checked from the mine tab before the main screen is built.
		Activity mine = click(tab(R.id.tab_mine), R.id.tv_my_coupon);
		row((GridView) mine.findViewById(R.id.gv_coupon), "新人券");
		MainActivity main = main();
		// The first image of home block 0 opens a product whose coupon leads to that shop's
		// coupons.
		home(main).getChildAt(0).findViewById(R.id.imageview1).performClick();
		Activity product = open(main);
		waitFor(shows(product.findViewById(R.id.pullToNextLayout), "满199减20"));
		find((GridView) product.findViewById(R.id.gv_coupon), "满199减20").performClick();
		Activity coupons = open(product);
		GridView grid = (GridView) coupons.findViewById(R.id.gv_coupon);
		row(grid, "满99减10");
		View coupon = row(grid, "满199减20");
		coupon.findViewById(R.id.btn_get).performClick();
		toast("领取成功");
		// claiming it again: the server keeps the first claim and refuses
		coupon.findViewById(R.id.btn_get).performClick();
		// A second claim gets the server's refusal toast instead of another success.
		toast("您已经领取过该优惠券");
	}

	@Test
	public void followsByTab() throws Exception {
		login();
		Activity follows = click(tab(R.id.tab_mine), R.id.ll_attention_good);
		ListView list = (ListView) follows.findViewById(R.id.listview);
		row(list, "轻量跑步鞋");
		row(list, "加厚瑜伽垫");
		// Each radio button switches the same list to another kind of follow.
		follows.findViewById(R.id.rb_store).performClick();
		row(list, "运动用品店");
		follows.findViewById(R.id.rb_people).performClick();
		final ImageView follow = (ImageView) row(list, "健身达人").findViewById(R.id.btn_follow);
		follow.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends when the button's drawable comes from the not-followed icon.
				return shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.icon_attention_false;
			}
		});
		// Bound again, the unfollowed member's row still shows not followed.
		ImageView again = (ImageView) row(list, "健身达人").findViewById(R.id.btn_follow);
		assertEquals(R.drawable.icon_attention_false, shadowOf(again.getDrawable()).getCreatedFromResId());
		follows.findViewById(R.id.rb_live).performClick();
		row(list, "周末登山直播");
	}

	@Test
	public void headlineOpensItsWebPage() throws Exception {
		MainActivity main = main();
		home(main).getChildAt(0).findViewById(R.id.auto_textview).performClick();
		Activity web = open(main);
		String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
		// The headline loads the notice page from the stub server's base address.
		assertEquals(StubServer.base() + "/share/notice/1", url);
		// the page it loads is served: the notice's own page
		String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page, page.contains("<h1>夏季运动节活动说明</h1>"));
	}

	static Callable<Boolean> shows(final View root, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The check reads every text under the root each time it is called, so it can be
				// passed to waitFor and polled.
				return all(root).contains(text);
			}
		};
	}
}
