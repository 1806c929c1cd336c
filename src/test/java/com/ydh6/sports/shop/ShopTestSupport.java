/*
 * Helpers shared by the shop and store tests. They cover a cart request that waits for a
 * successful reply, builders for AgentActivity from an Intent or a fragment code, and text
 * collectors that walk views made by an adapter. Each open call runs the activity through setup,
 * so the returned controller's activity is already resumed.
 */
package com.ydh6.sports.shop;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.AppTestBase;
import com.ydh6.sports.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** Logs in through the login screen and opens AgentActivity screens the way the app starts them. */
public abstract class ShopTestSupport extends AppTestBase {

	/** Puts a product in the logged-in user's cart with the app's addtocart request. */
	public static void addToCart(String productid, String quantity) throws Exception {
		// Only a reply with isSuccess true ends the wait; a failed add leaves the flag false, so
		// the condition never holds.
		final AtomicBoolean added = new AtomicBoolean();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("productid", productid);
		params.addQueryStringParameter("quantity", quantity);
		params.addQueryStringParameter("spevalue", "");
		HttpUtil.addToCart(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				added.set(isSuccess);
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return added.get();
			}
		});
	}

	public static ActivityController<AgentActivity> open(Intent intent) {
		return Robolectric.buildActivity(AgentActivity.class, intent).setup();
	}

	public static ActivityController<AgentActivity> open(Activity from, int code) {
		return open(AgentActivity.intentForFragment(from, code));
	}

	/** The texts of every row a list's adapter holds (rows are built apart from the screen). */
	public static List<String> rowTexts(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		// The adapter is checked on every pass, so a list with no adapter gives an empty result
		// instead of failing; each row is made anew with a null convert view.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			out.addAll(allTexts(list.getAdapter().getView(i, null, list)));
		return out;
	}

	/** The texts of the visible TextViews of a view that is not on screen. */
	public static List<String> allTexts(View v) {
		List<String> out = new ArrayList<String>();
		// A view that is not VISIBLE drops its whole subtree, so nothing under a hidden parent is
		// collected.
		if (v.getVisibility() != View.VISIBLE)
			return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(allTexts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T fragment(AgentActivity activity) {
		// The cast is unchecked: a wrong target type fails with ClassCastException where the
		// caller assigns it, and an empty container gives null.
		return (T) activity.getSupportFragmentManager().findFragmentById(R.id.do_activity_fragment);
	}
}
