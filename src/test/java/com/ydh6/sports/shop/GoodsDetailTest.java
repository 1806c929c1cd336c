/*
 * Opens product page 338 as a logged-in user and checks its details, follow, comment filters,
 * share, and adding a chosen spec and quantity to the cart, against both the screen and the stub
 * server's stored state. openProduct opens the page and waits for the detail pages before
 * returning, so later steps find the loaded views. The first test also opens the page while
 * offline, to show that nothing appears and that sharing does nothing until details arrive.
 */
package com.ydh6.sports.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.MainActivity;
import com.selnotec.activity.custom.TagCloudView;
import com.selnotec.activity.fragment.home.GoodsDetailFragment;
import com.ydh6.sports.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import stubserver.AccountActions;
import stubserver.ShopActions;

/** A product's page (338): details, follow, comments by filter, share; then choose a spec and add to the cart (the main screen's badge follows). */
public class GoodsDetailTest extends ShopTestSupport {

	/**
	 * Starts the page for product id, passed in the extra the fragment reads, and returns only
	 * once the fragment's pullToNextLayout has at least one child, which marks the details as
	 * loaded.
	 */
	private static AgentActivity openProduct(String id) throws Exception {
		final AgentActivity page = open(AgentActivity.intentForFragment(RuntimeEnvironment.getApplication(), 338)
				.putExtra("com.qianseit.westore.EXTRA_VALUE", id)).get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((GoodsDetailFragment) fragment(page)).pullToNextLayout.getChildCount() > 0;
			}
		});
		return page;
	}

	@Test
	public void detailFollowCommentsAndShare() throws Exception {
		login("13800000002", "654321");
		// While the network is down the details never come, and a share tap does nothing.
		network(false);
		AgentActivity early = open(AgentActivity.intentForFragment(RuntimeEnvironment.getApplication(), 338)
				.putExtra("com.qianseit.westore.EXTRA_VALUE", "1")).get();
		// The network comes back only after the page's request has already been made offline, so
		// this page stays empty and the header tap below finds nothing to share.
		network(true);
		((ViewGroup) early.findViewById(R.id.header_layout_rightview_container))
				.findViewById(R.id.header_layout_imagebuttonlayout).performClick();
		// No popup means the share tap was ignored, because the page has no loaded product.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		// A second, fresh page for the same product loads normally now that the network is up.
		final AgentActivity page = openProduct("1");
		List<String> shown = texts(page.findViewById(R.id.pullToNextLayout));
		assertTrue(shown.toString(), shown.contains("轻量跑步鞋"));
		assertTrue(shown.toString(), shown.contains("运动用品店"));
		// Both the new-goods and promotion counts must be present among the shown texts, not just
		// one of them.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("新商品: 2", "促销商品: 4")));

		page.findViewById(R.id.ll_attention).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(page.findViewById(R.id.ll_attention)).contains("已关注");
			}
		});
		// Checks the server side too: user 2's followproducts list, read straight from
		// AccountActions, must now hold product 1.
		assertTrue(((List<?>) AccountActions.user("2").get("followproducts")).contains("1"));

		// The second page: comments, then the filters open all comments (340).
		GoodsDetailFragment detail = fragment(page);
		detail.pullToNextLayout.setCurrentItem(1);
		page.findViewById(R.id.rb_goods_spec_comment).performClick();
		ListView comments = (ListView) page.findViewById(R.id.lv_comment);
		// Row 0 of the comment list is the filter bar, built here through the adapter so its radio
		// buttons can be clicked without scrolling.
		View filters = comments.getAdapter().getView(0, null, comments);
		filters.findViewById(R.id.rb_bad).performClick();
		// Each filter tap starts a new activity; getNextStartedActivity consumes it, so the next
		// call sees only the "all" tap's intent.
		Intent bad = shadowOf(page).getNextStartedActivity();
		assertEquals("3", bad.getStringExtra("commentType"));
		filters.findViewById(R.id.rb_all).performClick();
		Intent all = shadowOf(page).getNextStartedActivity();
		assertEquals("0", all.getStringExtra("commentType"));
		// Actually launching the "all" intent shows that commentType 0 lists every comment,
		// including both good and bad ones.
		final AgentActivity list = open(all).get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<String> t = rowTexts((ListView) list.findViewById(R.id.lv_comment));
				return t.contains("开胶了") && t.contains("鞋码偏小一点") && t.contains("很轻,跑起来很舒服");
			}
		});

		((ViewGroup) page.findViewById(R.id.header_layout_rightview_container))
				.findViewById(R.id.header_layout_imagebuttonlayout).performClick();
		// Now the details are loaded, the same header tap must open the share popup; a null here
		// would fail on the next line.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		share.getContentView().findViewById(R.id.iv_share_wechat).performClick();
		Map<String, Object> sent = ShareSDK.getLastShare(Wechat.NAME).toMap();
		// The shared text is the product name shown on the page.
		assertEquals("轻量跑步鞋", sent.get("text"));
	}

	@Test
	public void chooseSpecAndQuantityThenAddToCart() throws Exception {
		login("13800000002", "654321");
		// Main is set up, then paused, so resuming it at the end makes it refresh and show the
		// badge as the cart now stands.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
		final AgentActivity page = openProduct("2");
		page.findViewById(R.id.btn_shopcar).performClick();
		Dialog attr = null;
		// Takes the showing dialog that holds a spec list; if several match, the last one wins.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.lv_spec) != null)
				attr = d;
		final Dialog dialog = attr;
		ListView specs = (ListView) dialog.findViewById(R.id.lv_spec);
		// Row 0 of the spec list is the first spec, and its tag cloud holds that spec's values.
		TagCloudView values = (TagCloudView) specs.getAdapter().getView(0, null, specs).findViewById(R.id.tag_cloud_view);
		((RadioButton) values.getChildAt(1).findViewById(R.id.tv_spec_name)).performClick(); // 白色
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The stock text changes only after the chosen value is applied, so waiting on it
				// avoids pressing increase too early.
				return "库存40件".equals(((TextView) dialog.findViewById(R.id.tv_stock)).getText().toString());
			}
		});
		// One increase, so the expected quantity is 2 in both the badge and the stored cart row.
		dialog.findViewById(R.id.iv_shopping_cart_item_increase).performClick();
		dialog.findViewById(R.id.btn_ok).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "2".equals(((TextView) page.findViewById(R.id.tv_shop_car_count)).getText().toString());
			}
		});
		boolean found = false;
		for (Map<String, Object> row : ShopActions.cart("2"))
			found |= "2".equals(row.get("productid")) && "202".equals(row.get("spevalue")) && "2".equals(row.get("quantity"));
		assertTrue(ShopActions.cart("2").toString(), found);
		// Back on the main screen, its cart badge shows the new count.
		main.resume();
		assertEquals("2", ((TextView) main.get().findViewById(R.id.tv_cart_badge)).getText().toString());
	}
}
