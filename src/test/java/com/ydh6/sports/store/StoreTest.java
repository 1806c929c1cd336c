/*
 * Walks the store pages as AgentActivity screens opened straight by fragment code, with a category
 * or store id in EXTRA_VALUE. Each step clicks a view and reads the next Intent from the
 * application's shadow, so started activities are checked without being launched. The details
 * screen is the exception: it is opened from its Intent. Results are compared with the stub
 * server's data through AccountActions and StubServer.base, and with the toast, popup and share
 * records that Robolectric and the ShareSDK stub keep.
 */
package com.ydh6.sports.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.ImageSwitchActivity;
import com.ydh6.sports.R;
import com.ydh6.sports.shop.ShopTestSupport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import stubserver.AccountActions;

/** Store street (309) by category, a store (328) with its products, follow, chat and share, and its details (329). */
public class StoreTest extends ShopTestSupport {

	private static Intent next() {
		// The application's shadow sees starts made by any of the screens. Each call takes the
		// Intent off the list and gives null when none is waiting.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void storeStreetListsTheStoresOfACategory() throws Exception {
		final AgentActivity street = open(AgentActivity.intentForFragment(RuntimeEnvironment.getApplication(), 309)
				.putExtra("com.qianseit.westore.EXTRA_VALUE", "1")).get();
		final ViewPager pager = (ViewPager) street.findViewById(R.id.pager);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Two pages are expected for category 1, one for each tab title checked below.
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
			}
		});
		assertTrue(texts(street.findViewById(R.id.tabs)).containsAll(java.util.Arrays.asList("运动装备", "健身场馆")));
		final ListView stores = (ListView) pager.findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<String> t = rowTexts(stores);
				// The wait ends only when both expected stores are there and the third is absent,
				// so a list still showing that third store keeps it waiting.
				return t.contains("运动用品店") && t.contains("球迷之家") && !t.contains("健身中心");
			}
		});
		View row = stores.getAdapter().getView(1, null, stores); // the first store below the list header
		row.findViewById(R.id.rel_store).performClick();
		Intent store = next();
		// The click asks for the store screen, 328, with the store id passed as a string.
		assertEquals(328, store.getIntExtra(AgentActivity.EXTRA_FRAGMENT, 0));
		assertEquals("1", store.getStringExtra("com.qianseit.westore.EXTRA_VALUE"));
	}

	@Test
	public void storeProductsFollowChatShareAndDetails() throws Exception {
		login("13800000002", "654321");
		final AgentActivity store = open(AgentActivity.intentForFragment(RuntimeEnvironment.getApplication(), 328)
				.putExtra("com.qianseit.westore.EXTRA_VALUE", "1")).get();
		final GridView products = (GridView) store.findViewById(R.id.gv_hot_goods);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The four products and the store name must both be in before the filter is used.
				return products.getAdapter() != null && products.getAdapter().getCount() == 4
						&& texts(store.findViewById(R.id.tv_my_store_name)).contains("运动用品店");
			}
		});

		// 筛选: the store's categories; one of them narrows the products.
		store.findViewById(R.id.rb_my_store_hot).performClick();
		final GridView cates = (GridView) store.findViewById(R.id.gv_my_store);
		assertEquals(View.VISIBLE, cates.getVisibility());
		cates.getAdapter().getView(0, null, cates).performClick(); // 跑步鞋
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rowTexts(products).contains("轻量跑步鞋") && products.getAdapter().getCount() == 1;
			}
		});

		store.findViewById(R.id.iv_my_store_attention).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Following shows in the stub server's record for user 2, whose followshops list
				// must gain store 1.
				return ((List<?>) AccountActions.user("2").get("followshops")).contains("1");
			}
		});

		store.findViewById(R.id.tv_my_store_service).performClick();
		Intent chat = next();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is started with store 1's staff account as userId.
		assertEquals("ydh1", chat.getStringExtra("userId"));
		// a store without staff (球迷之家) has no one to chat with
		final AgentActivity noStaff = open(AgentActivity.intentForFragment(RuntimeEnvironment.getApplication(), 328)
				.putExtra("com.qianseit.westore.EXTRA_VALUE", "3")).get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(noStaff.findViewById(R.id.tv_my_store_name)).contains("球迷之家");
			}
		});
		noStaff.findViewById(R.id.tv_my_store_service).performClick();
		assertEquals("没有在线的客服!等会儿再来吧!", ShadowToast.getTextOfLatestToast());

		((ViewGroup) store.findViewById(R.id.header_layout_rightview_container))
				.findViewById(R.id.header_layout_imagebuttonlayout).performClick();
		// The share menu is the latest popup the application shadow recorded.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		share.getContentView().findViewById(R.id.iv_share_qq).performClick();
		// The ShareSDK stub keeps the last share for each platform, so the title the app set can
		// be read back here.
		assertEquals("运动用品店", ShareSDK.getLastShare(QQ.NAME).toMap().get("title"));

		// Details: licence pictures and a call.
		store.findViewById(R.id.tv_my_store_spec).performClick();
		final AgentActivity details = open(next()).get();
		assertTrue(texts(details.findViewById(R.id.tv_store_spec_com_name)).contains("北京运动用品有限公司"));
		details.findViewById(R.id.tv_store_spec_check).performClick();
		final Intent[] licence = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The licence click does not start at once, so the Intent is waited for instead of
				// being read straight away.
				return (licence[0] = next()) != null;
			}
		});
		assertEquals(ImageSwitchActivity.class.getName(), licence[0].getComponent().getClassName());
		String base = stubserver.StubServer.base();
		// Both picture URLs must sit on the stub server's base address, in this order.
		assertArrayEquals(new String[] { base + "/img/licence1a.png", base + "/img/licence1b.png" },
				licence[0].getStringArrayExtra("extra_image_url"));
		details.findViewById(R.id.iv_store_spec_phone).performClick();
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL only fills in the dialer; no call is placed.
		assertEquals("tel:010-88886666", dial.getData().toString());
	}
}
