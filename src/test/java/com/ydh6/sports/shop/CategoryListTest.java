/*
 * Checks the category tab and the product list it leads to. The left list must load three top
 * categories. Tapping the second one shows a page whose visible sub-category grid is read, and
 * tapping that grid's second item must start fragment 281 with EXTRA_DATA "22". The list is then
 * opened directly for top category "2". All three known products must show, the cb_point toggle
 * must reorder them, and a search must narrow them to one, whose tap starts product page 338 with
 * id "5".
 */
package com.ydh6.sports.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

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

/** Categories tab: pick a top category, then a sub-category opens its product list (281), sorted and searched. */
public class CategoryListTest extends ShopTestSupport {

	/**
	 * The products this test expects to see. products filters grid text down to these names, so
	 * prices and other labels are ignored.
	 */
	private static final List<String> NAMES = Arrays.asList("可调节哑铃 10kg", "加厚瑜伽垫", "计数跳绳");

	/**
	 * Collects matching texts in adapter order, so the list equality checks below also check
	 * order. A grid with no adapter yields an empty list.
	 */
	private static List<String> products(GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
			for (String t : allTexts(grid.getAdapter().getView(i, null, grid)))
				if (NAMES.contains(t))
					out.add(t);
		return out;
	}

	@Test
	public void subCategoryOpensItsSortedAndSearchableProducts() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_sort).performClick();
		final ListView left = (ListView) main.findViewById(R.id.lv_left);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return left.getAdapter() != null && left.getAdapter().getCount() == 3;
			}
		});
		left.getAdapter().getView(1, null, left).performClick(); // 健身器材
		// The right container's first child holds one page per top category, and the loop keeps
		// the grid of the page that is visible.
		ViewGroup pages = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fra_right_container)).getChildAt(0);
		GridView subs = null;
		for (int i = 0; i < pages.getChildCount(); i++)
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE)
				subs = (GridView) pages.getChildAt(i).findViewById(R.id.gv_sort);
		assertEquals(Arrays.asList("哑铃", "瑜伽垫", "跳绳"), rowTexts(subs));
		// performItemClick needs a view, so one is built from the adapter. The started intent is
		// then read from the application shadow.
		subs.performItemClick(subs.getAdapter().getView(1, null, subs), 1, 1);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(281, intent.getIntExtra(AgentActivity.EXTRA_FRAGMENT, 0));
		assertEquals("22", intent.getStringExtra("com.qianseit.westore.EXTRA_DATA"));

		// The top category "2" lists the products of its sub-categories; price sort, then a search.
		final AgentActivity list = open(AgentActivity.intentForFragment(main, 281)
				.putExtra("com.qianseit.westore.EXTRA_DATA", "2")).get();
		final GridView grid = (GridView) list.findViewById(R.id.gv_bbs_sort);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return products(grid).size() == 3;
			}
		});
		list.findViewById(R.id.cb_point).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return products(grid).equals(Arrays.asList("计数跳绳", "加厚瑜伽垫", "可调节哑铃 10kg"));
			}
		});
		((EditText) list.findViewById(R.id.et_search)).setText("瑜伽");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return products(grid).equals(Arrays.asList("加厚瑜伽垫"));
			}
		});
		// After the search, index 0 is the only product left.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(338, detail.getIntExtra(AgentActivity.EXTRA_FRAGMENT, 0));
		assertEquals("5", detail.getStringExtra("com.qianseit.westore.EXTRA_VALUE"));
	}
}
