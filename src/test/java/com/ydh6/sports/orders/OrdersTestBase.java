/*
 * Shared helpers that reach screens the way a user would and find list rows by what they display.
 * tab builds MainActivity through its whole start-up and clicks a tab; click taps a view and
 * passes the host to open for the screen it started. row and find bind each adapter position to a
 * new view and match it with all, which flattens a view tree into the text of its visible
 * TextViews.
 */
package com.ydh6.sports.orders;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotec.activity.MainActivity;
import com.ydh6.sports.AppTestBase;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Helpers for the orders area's tests: log in through the login screen, open started screens, find list rows. */
public abstract class OrdersTestBase extends AppTestBase {

	/** Signs in user 1 through the login screen. */
	static void login() throws Exception {
		login("13800000001", "123456");
	}

	/** The app from its launcher, on the given tab. */
	static MainActivity tab(int tabId) {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// before the tab is clicked. Each call builds a new MainActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tabId).performClick();
		return main;
	}

	/** Clicks the view with this id in host and builds the screen it starts. */
	static Activity click(Activity host, int id) {
		host.findViewById(id).performClick();
		return open(host);
	}

	/** A freshly bound row of the list (waiting for it) that shows this text. */
	static View row(final AbsListView list, final String text) throws Exception {
		// Polls until some position binds to a view containing text, then binds it once more. The
		// returned view is therefore not the one the check found, and it is not a child of list.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(list, text) != null;
			}
		});
		return find(list, text);
	}

	static View find(AbsListView list, String text) {
		Adapter adapter = list.getAdapter();
		// A null adapter ends the loop at once, so the result is null.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// A null convertView asks the adapter for a new view of the position, built from its
			// data at this moment.
			View v = adapter.getView(i, null, list);
			// Matching is by substring over the joined text, and the first position that matches
			// wins. For example, "-100" would also match a row showing "-1000".
			if (all(v).contains(text))
				return v;
		}
		return null;
	}

	/** The texts of the visible TextViews under v (attached or not). */
	static String all(View v) {
		// An INVISIBLE or GONE view adds nothing, and neither do its children.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(all(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
