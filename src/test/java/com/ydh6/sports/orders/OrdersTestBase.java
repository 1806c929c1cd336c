package com.ydh6.sports.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.MainActivity;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.bean.UserInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.AppTestBase;
import com.ydh6.sports.R;

import com.parse.codec.digest.DigestUtils;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Helpers for the orders area's tests: log in through the login screen, open started screens, find list rows. */
public abstract class OrdersTestBase extends AppTestBase {

	/** Signs in user 1 the way the login screen does: userlogin, then the profile becomes the app's user. */
	static void login() throws Exception {
		HttpUtil.login("13800000001", DigestUtils.md5Hex("123456"), new JsonCallBack(false) {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				JSONObject u = resultObject.optJSONObject("result");
				String[] f = new String[13];
				String[] keys = { "userid", "username", "email", "name", "nickname", "mobile", "point", "gender",
						"level", "address", "sign", "headphoto", "role" };
				for (int i = 0; i < keys.length; i++)
					f[i] = u.optString(keys[i]);
				BaseApplication.getInstance().setUserInfo(new UserInfo(f[0], f[1], f[2], f[3], f[4], f[5], f[6],
						f[7], f[8], f[9], f[10], f[11], f[12]));
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BaseApplication.getInstance().getUserId_2() != null;
			}
		});
	}

	/** The app from its launcher, on the given tab. */
	static MainActivity tab(int tabId) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tabId).performClick();
		return main;
	}

	/** Clicks the view with this id in host and builds the screen it starts. */
	static Activity click(Activity host, int id) {
		host.findViewById(id).performClick();
		return open(host);
	}

	/** Builds the AgentActivity host started last. */
	static Activity open(Activity host) {
		Intent next = shadowOf(host).getNextStartedActivity();
		if (next == null)
			throw new AssertionError("nothing started");
		return Robolectric.buildActivity(AgentActivity.class, next).setup().get();
	}

	/** A freshly bound row of the list (waiting for it) that shows this text. */
	static View row(final AbsListView list, final String text) throws Exception {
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
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			if (all(v).contains(text))
				return v;
		}
		return null;
	}

	/** The texts of the visible TextViews under v (attached or not). */
	static String all(View v) {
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
