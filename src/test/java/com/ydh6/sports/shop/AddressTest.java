/*
 * Walks the address book for the account whose receivers are read with id 2. From the list (290),
 * the add button opens 291. There, empty fields are refused one at a time, the region is picked
 * from the wheels in a dialog, and saving finishes the screen. The stored record is then found
 * with find, edited through 289 (opened from the row's edit icon), and finally deleted by opening
 * the same edit intent again.
 */
package com.ydh6.sports.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotec.activity.AgentActivity;
import com.selnotec.wheelview.WheelView;
import com.ydh6.sports.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.ShopActions;

/** My addresses (290): add one through 291 with the region wheels, then edit and delete it through 289. */
public class AddressTest extends ShopTestSupport {

	@Test
	public void addEditAndDeleteAnAddress() throws Exception {
		login("13800000002", "654321");
		AgentActivity list = open(AgentActivity.intentForFragment(org.robolectric.RuntimeEnvironment.getApplication(), 290)).get();
		list.findViewById(R.id.btn_choose_address_add).performClick();
		// The add screen is started as an activity, so its intent is taken from the list's shadow
		// and built into a real activity.
		final AgentActivity add = open(shadowOf(list).getNextStartedActivity()).get();

		// A harmless mistake: saving with the fields empty names the first one and sends nothing.
		add.findViewById(R.id.btn_add_address_save).performClick();
		assertEquals("收获人不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.et_add_address_name)).setText("王五");
		((EditText) add.findViewById(R.id.et_add_address_phone)).setText("13900000005");
		add.findViewById(R.id.btn_add_address_save).performClick();
		// With name and phone filled in, the region is the next field checked.
		assertEquals("地区不能为空", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.et_add_address_division).performClick();
		View wheels = ShadowDialog.getLatestDialog().findViewById(R.id.wheel_province);
		WheelView province = (WheelView) wheels;
		// Three provinces are offered, and index 2 is the last one.
		assertEquals(3, province.getAdapter().getItemsCount());
		assertEquals("浙江省", province.getAdapter().getItem(2)); // the last province is offered
		// A drag down by one row turns the wheel back to it; the city and area follow.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			province.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 0 : province.TEXT_SIZE * 2, 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		// The division field shows the province, city and area joined without separators.
		assertEquals("浙江省杭州市西湖区", ((TextView) add.findViewById(R.id.et_add_address_division)).getText().toString());
		((EditText) add.findViewById(R.id.et_add_address_spec)).setText("体育西路5号");
		add.findViewById(R.id.btn_add_address_save).performClick();
		// The add screen finishing after save shows the request succeeded, and find then reads the
		// stored record.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// saved is polled again after the edit, and the wait below relies on it showing the new
		// address.
		final Map<String, Object> saved = find("王五");
		assertEquals("浙江省杭州市西湖区", saved.get("areaname"));
		assertEquals("体育西路5号", saved.get("address"));

		// Back on the list (reloaded on start), the row's edit icon opens 289.
		final AgentActivity again = open(AgentActivity.intentForFragment(list, 290)).get();
		final ListView rows = (ListView) again.findViewById(R.id.lv_choose_address);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() > 0;
			}
		});
		// Scans every row and keeps the last one that shows the consignee. at stays -1 when no row
		// matches.
		int at = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (allTexts(rows.getAdapter().getView(i, null, rows)).contains("王五"))
				at = i;
		rows.getAdapter().getView(at, null, rows).findViewById(R.id.tv_choose_address_item_edit).performClick();
		Intent editIntent = shadowOf(again).getNextStartedActivity();
		// Checks that the edit icon targets fragment 289 before the screen is built.
		assertEquals(289, editIntent.getIntExtra(AgentActivity.EXTRA_FRAGMENT, 0));
		final AgentActivity edit = open(editIntent).get();
		EditText detail = (EditText) edit.findViewById(R.id.et_add_address_spec);
		assertEquals("体育西路5号", detail.getText().toString());
		detail.setText("体育东路8号");
		edit.findViewById(R.id.btn_add_address_save).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "体育东路8号".equals(saved.get("address"));
			}
		});

		// The same edit intent is opened a second time, so the delete acts on the record just
		// edited.
		final AgentActivity delete = open(editIntent).get();
		delete.findViewById(R.id.btn_delete).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return delete.isFinishing();
			}
		});
		assertNull(find("王五"));
	}

	/**
	 * Searches user 2's receivers by consignee and returns the first match or null. The final
	 * assertion uses null to prove the deletion.
	 */
	private static Map<String, Object> find(String consignee) {
		for (Map<String, Object> a : ShopActions.receivers("2"))
			if (consignee.equals(a.get("consignee")))
				return a;
		return null;
	}
}
