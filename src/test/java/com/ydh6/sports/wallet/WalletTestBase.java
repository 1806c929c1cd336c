/*
 * Test helpers that drive the app from the mine tab, through lists and screens started for a
 * result. Rows are found by building each adapter view anew and collecting its texts, and clickRow
 * and clickItem act on them. open and openForResult build the started AgentActivity. REQUESTS
 * links each child that openForResult built to its host's request code, so finishTo works only for
 * a child opened that way.
 */
package com.ydh6.sports.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.MainActivity;
import com.selnotec.activity.fragment.MineFragment;
import com.ydh6.sports.AppTestBase;
import com.ydh6.sports.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.AccountActions;

/** Helpers for the wallet's tests: log in through the login screen, walk the mine tab and lists. */
public abstract class WalletTestBase extends AppTestBase {

	/**
	 * The map is static and keyed by activity, so it lasts across tests: openForResult puts
	 * entries, finishTo reads them, and nothing removes them.
	 */
	private static final Map<Activity, Integer> REQUESTS = new HashMap<Activity, Integer>();

	/** The app from its launcher, on the mine tab. */
	static MainActivity mineTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_mine).performClick();
		return main;
	}

	static ListView mineList(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof MineFragment)
				return (ListView) f.getView().findViewById(R.id.listview);
		throw new AssertionError("no mine tab");
	}

	/** Clicks the row of the list showing exactly this text (waiting for it) and opens what it starts. */
	static Activity clickRow(Activity host, ListView list, String text) throws Exception {
		waitForRow(list, text).performClick();
		return open(host);
	}

	static View waitForRow(final ListView list, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(list, text) != null;
			}
		});
		// The row is built again after the wait, so the caller gets a fresh view, not the one the
		// condition looked at.
		return row(list, text);
	}

	/** A fresh view of the list's row showing exactly this text, or null. */
	static View row(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// A null convert view makes the adapter build a new row that is not attached to the
			// list, so clicking it runs the row's own listeners but never the list's item click.
			View v = adapter.getView(i, null, list);
			// Only a whole text matches, so a row showing "￥12.00 元" does not match "￥12.00".
			if (allTexts(v).contains(text))
				return v;
		}
		return null;
	}

	static int rowCount(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The request code of the activity host started last for a result (also taken off the started list). */
	static int startedForResult(Activity host) {
		// A start for a result is also recorded on the plain started list, so it is drained here
		// and not left for a later getNextStartedActivity.
		shadowOf(host).getNextStartedActivity();
		return shadowOf(host).getNextStartedActivityForResult().requestCode;
	}

	/** Builds the AgentActivity host started last for a result; {@link #finishTo} hands its result back. */
	static Activity openForResult(Activity host) {
		// The Intent is peeked first because startedForResult below takes it off both lists.
		Intent next = shadowOf(host).peekNextStartedActivity();
		Activity a = Robolectric.buildActivity(AgentActivity.class, next).setup().get();
		REQUESTS.put(a, startedForResult(host));
		return a;
	}

	static void finishTo(Activity child, Activity host) {
		// When the child was not opened by openForResult, the map gives null and unboxing it to
		// the request code throws.
		shadowOf(host).callOnActivityResult(REQUESTS.get(child), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** A row view laid out in the list (attached, so its posted work runs), or null. */
	static View shownRow(ListView list, String text) {
		// Measuring and laying out at 480 by 4000 pixels makes the rows attached children; rows
		// below that height are not found.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++)
			if (allTexts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		return null;
	}

	/** Clicks the list item showing this text as AdapterView's item click would. */
	static void clickItem(ListView list, String text) throws Exception {
		View v = waitForRow(list, text);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (allTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
				// performItemClick fires the list's OnItemClickListener with the position and id,
				// which a click on a detached row never does.
				list.performItemClick(v, i, list.getItemIdAtPosition(i));
				return;
			}
	}

	static void later(long millis) {
		// Runs the main looper's tasks that fall due within the time, such as delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Asks for the code and types the one the server sent to the phone into the field. */
	static void smsCode(final Activity a, int field, String phone) throws Exception {
		a.findViewById(R.id.btn_getvcode).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A disabled code button is taken as the sign that the code was sent.
				return !a.findViewById(R.id.btn_getvcode).isEnabled();
			}
		});
		type(a, field, AccountActions.SMS_CODES.get(phone));
	}

	/** Every text under root, shown or not. */
	static List<String> allTexts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Unlike ShopTestSupport's allTexts, this keeps hidden views and empty texts.
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
