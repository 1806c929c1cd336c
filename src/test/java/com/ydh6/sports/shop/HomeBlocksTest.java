/*
 * Checks that each home block leads to the screen its type names. A main screen is first built and
 * destroyed so the block singletons start fresh, and then a new one must show six blocks. The
 * grids in blocks 2 and 3 must hold four children each, and the last block must show four
 * products. tap clicks an item and returns the intent that was started. The brand, store and
 * product taps must start fragments 281, 309 and 338 with ids "1", "2" and "3", and the brand
 * screen must list that brand's products.
 */
package com.ydh6.sports.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.MainActivity;
import com.ydh6.sports.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Home blocks open what their type says: a brand's products, the store street, a product. */
public class HomeBlocksTest extends ShopTestSupport {

	/**
	 * Builds the item view from the adapter, since performItemClick needs one. It reads the
	 * started intent from the application shadow, which returns null if nothing was started.
	 */
	private static Intent tap(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void brandStoreAndProductBlocksOpenTheirScreens() throws Exception {
		// The blocks are singletons of the main screen, let go when it is destroyed: close one first
		// so a main screen left open by an earlier test does not keep them.
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewGroup blocks = (ViewGroup) main.findViewById(R.id.home_container);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return blocks.getChildCount() == 6;
			}
		});

		// The recommended, brand and life blocks show every item they hold, not one row of them.
		assertTrue(texts(blocks.getChildAt(5)).containsAll(Arrays.asList("速干运动裤", "加厚瑜伽垫", "计数跳绳", "5号训练足球")));
		// getChildCount counts the child views actually built, so four here means every item is
		// shown, not just one row.
		assertEquals(4, ((GridView) blocks.getChildAt(2).findViewById(R.id.gridview)).getChildCount());
		assertEquals(4, ((GridView) blocks.getChildAt(3).findViewById(R.id.gridview)).getChildCount());

		Intent brand = tap((AdapterView<?>) blocks.getChildAt(2).findViewById(R.id.gridview), 0);
		assertEquals(281, brand.getIntExtra(AgentActivity.EXTRA_FRAGMENT, 0));
		assertEquals("1", brand.getStringExtra("com.qianseit.westore.EXTRA_VALUE"));
		Intent store = tap((AdapterView<?>) blocks.getChildAt(4).findViewById(R.id.listview), 1);
		assertEquals(309, store.getIntExtra(AgentActivity.EXTRA_FRAGMENT, 0));
		assertEquals("2", store.getStringExtra("com.qianseit.westore.EXTRA_VALUE"));
		Intent product = tap((AdapterView<?>) blocks.getChildAt(5).findViewById(R.id.gv_single_rec), 0);
		assertEquals(338, product.getIntExtra(AgentActivity.EXTRA_FRAGMENT, 0));
		assertEquals("3", product.getStringExtra("com.qianseit.westore.EXTRA_VALUE"));

		// The brand block's screen lists that brand's products.
		final GridView grid = (GridView) open(brand).get().findViewById(R.id.gv_bbs_sort);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// retainAll keeps only the three listed names, in grid order. The equality then
				// requires the first two in that order and the third to be absent.
				List<String> names = new ArrayList<String>(rowTexts(grid));
				names.retainAll(Arrays.asList("轻量跑步鞋", "5号训练足球", "透气运动T恤"));
				return names.equals(Arrays.asList("轻量跑步鞋", "5号训练足球"));
			}
		});
	}
}
