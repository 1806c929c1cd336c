/*
 * Exercises one cart line of user 2 through the main screen's cart tab. After product 6 is added
 * with quantity 1, the row naming it is found. Its count dialog refuses 151 against a stock of 150
 * with a toast and accepts 3. Ticking the row shows the total, and the delete icon removes the
 * line. line reads the stored cart, so each step is checked in ShopActions as well as on screen.
 */
package com.ydh6.sports.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotec.activity.MainActivity;
import com.ydh6.sports.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.ShopActions;

/** Cart tab: type a quantity (too many is refused), select the line for the client's total, delete it. */
public class CartTest extends ShopTestSupport {

	/**
	 * Returns the first stored cart row for the product id, or null. The delete wait relies on
	 * that null.
	 */
	private static Map<String, Object> line(String productid) {
		for (Map<String, Object> row : ShopActions.cart("2"))
			if (productid.equals(row.get("productid")))
				return row;
		return null;
	}

	@Test
	public void changeQuantitySelectAndDelete() throws Exception {
		login("13800000002", "654321");
		addToCart("6", "1");

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_cart).performClick();
		final ListView lines = (ListView) main.findViewById(R.id.lv_shopping_cart);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rowTexts(lines).contains("计数跳绳");
			}
		});
		// Walks the rows until one shows the product name. The wait above guarantees such a row
		// exists, so at stays in range.
		int at = 0;
		while (!allTexts(lines.getAdapter().getView(at, null, lines)).contains("计数跳绳"))
			at++;
		View row = lines.getAdapter().getView(at, null, lines);

		row.findViewById(R.id.tv_shopping_cart_item_count).performClick();
		Dialog count = ShadowDialog.getLatestDialog();
		EditText input = (EditText) count.findViewById(R.id.et_input_buy_count);
		input.setText("151"); // stock is 150
		count.findViewById(R.id.btn_sure).performClick();
		assertEquals("您输入的数量大于库存数量", ShadowToast.getTextOfLatestToast());
		// The same dialog and input are reused after the refusal, so the refused value left no
		// other state to clear.
		input.setText("3");
		count.findViewById(R.id.btn_sure).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "3".equals(line("6").get("quantity"));
			}
		});

		// The row view is rebuilt from the adapter after the quantity change, before the checkbox
		// and delete icon are used.
		row = lines.getAdapter().getView(at, null, lines);
		row.findViewById(R.id.cb_shopping_cart_item).performClick();
		assertEquals("￥117.00", ((TextView) main.findViewById(R.id.tv_shopping_cart_calc)).getText().toString());

		row.findViewById(R.id.iv_delete_shopping_cart_item).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return line("6") == null;
			}
		});
		assertTrue(!rowTexts(lines).contains("计数跳绳"));
	}
}
