/*
 * Provides what the forum tests share: starting MainActivity, switching to the community tab, and
 * finding its fragment's view. It also searches view trees for visible texts and finds list rows
 * by their text. Every MainActivity started through start is kept, and is paused, stopped and
 * destroyed after each test, so nothing carries over to the next one. The waits build on the base
 * class's waitFor, polling a condition until it holds.
 */
package com.ydh6.sports.forum;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotec.activity.MainActivity;
import com.selnotec.activity.fragment.BBSNewFragment;
import com.ydh6.sports.AppTestBase;
import com.ydh6.sports.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Helpers for the forum's tests: log in through the login screen, open the community tab, find rows. */
public abstract class ForumTestBase extends AppTestBase {

	/**
	 * Static so that the static helpers can register into it; closeApp empties it after every
	 * test.
	 */
	private static final List<ActivityController<MainActivity>> STARTED = new ArrayList<ActivityController<MainActivity>>();

	/** The app from its launcher; closed after the test (its home blocks are singletons bound to it). */
	static MainActivity start() {
		// setup() runs the activity through create, start, resume and visible before it is
		// returned.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		STARTED.add(c);
		return c.get();
	}

	@After
	public void closeApp() {
		for (ActivityController<MainActivity> c : STARTED)
			c.pause().stop().destroy();
		STARTED.clear();
	}

	/** The app from its launcher, on the community tab. */
	static MainActivity communityTab() {
		MainActivity main = start();
		main.findViewById(R.id.tab_bbs).performClick();
		return main;
	}

	/**
	 * Looks through the support fragments for the community fragment and returns its view. It
	 * fails with an AssertionError when the tab has not made one yet.
	 */
	static View communityView(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof BBSNewFragment)
				return f.getView();
		throw new AssertionError("no community tab");
	}

	/**
	 * Polls until row finds the text, then builds the row once more to return it, so the view
	 * returned is not the one seen during the poll.
	 */
	static View waitForRow(final ListView list, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(list, text) != null;
			}
		});
		return row(list, text);
	}

	/** A fresh view of the list's row (not a header or footer) showing this text, or null. */
	static View row(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		// Positions start after the headers and stop before the footers. For example, with 1
		// header, 1 footer and a count of 6, positions 1 to 4 are built. A null adapter ends the
		// loop at once.
		for (int i = list.getHeaderViewsCount(); adapter != null
				&& i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// A null convertView makes the adapter build a new view, detached from the list, for
			// each position.
			View v = adapter.getView(i, null, list);
			if (allTexts(v).contains(text))
				return v;
		}
		return null;
	}

	/** The texts of the visible TextViews under root, attached or not. */
	static List<String> allTexts(View root) {
		List<String> out = new ArrayList<String>();
		// A hidden or gone view adds nothing, and neither do its children; the visibility of views
		// above root is not checked.
		if (root.getVisibility() != View.VISIBLE)
			return out;
		// Empty texts are left out, so the list holds only texts a user could see.
		if (root instanceof TextView && ((TextView) root).getText().length() > 0)
			out.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(allTexts(((ViewGroup) root).getChildAt(i)));
		return out;
	}

	/** root and every view under it. */
	static List<View> views(View root) {
		// Pre-order: root comes first, then each child's whole subtree in child order.
		List<View> out = new ArrayList<View>();
		out.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(views(((ViewGroup) root).getChildAt(i)));
		return out;
	}

	static void waitForText(final View root, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return allTexts(root).contains(text);
			}
		});
	}
}
