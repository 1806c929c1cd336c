/*
 * Shared helpers for the match tests. matchList boots the main screen and waits until the home
 * container holds six blocks. It then taps the picture in the second block and replays the intent
 * that tap recorded into a fresh AgentActivity, returning once its fight list shows a data row.
 * rows, clickRow and allTexts read list rows by rendering each adapter view on demand and
 * collecting the text of every TextView beneath it. api reads JSON straight from the stub server
 * so a test can check what the app sent.
 */
package com.ydh6.sports.matches;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.MainActivity;
import com.ydh6.sports.AppTestBase;
import com.ydh6.sports.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Helpers for the match tests: log in, open the match list from the home tab, read list rows. */
public abstract class MatchTestBase extends AppTestBase {

	/** The match list (FRAG_FIGHT) opened from the home tab's "约战" picture. */
	static ActivityController<AgentActivity> matchList() throws Exception {
		// setup takes the activity through create, start and resume, so the home tab begins
		// loading its blocks.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewGroup home = (ViewGroup) main.findViewById(R.id.home_container);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Six children means every home block is in; before that, the child at index 1 may
				// not exist yet.
				return home.getChildCount() == 6;
			}
		});
		home.getChildAt(1).findViewById(R.id.imageview2).performClick();
		// Robolectric only records the started intent and starts nothing, so the test builds the
		// next screen itself from that intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		ActivityController<AgentActivity> c = Robolectric.buildActivity(AgentActivity.class, next).setup();
		// Returning only after the first data row exists means callers always start from a loaded
		// first page.
		waitForRows((ListView) c.get().findViewById(R.id.lv_fight_list), 1);
		return c;
	}

	static void waitForRows(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// At least, not exactly: later pages appended to the list still satisfy the wait.
				return rows(list).size() >= rows;
			}
		});
	}

	/** The texts of each data row (headers and footers left out). */
	static List<List<String>> rows(ListView list) {
		List<List<String>> out = new ArrayList<List<String>>();
		ListAdapter adapter = list.getAdapter();
		// Data rows sit between the headers and footers of the wrapped adapter: with 2 headers, 1
		// footer and a count of 10, positions 2 through 8 are read. A null adapter yields an empty
		// list.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++)
			out.add(allTexts(adapter.getView(i, null, list)));
		return out;
	}

	/** Clicks the row whose texts contain this text, as the user would tap it. */
	static void clickRow(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		// Unlike rows, every position is walked, headers included, and a freshly created view is
		// clicked; a row matches only if one of its texts equals the string exactly.
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			if (allTexts(v).contains(text)) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Every text under root, shown or not. */
	static List<String> allTexts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Buttons and EditTexts are TextViews too, so their labels and contents are collected;
		// depth-first order keeps texts in layout order.
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Asks the stub server directly (to check what it stored). */
	static JSONObject api(String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.base() + "/api?" + query).openConnection();
		InputStream in = c.getInputStream();
		// The \A delimiter makes next() return the whole body as one token.
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(text);
	}
}
