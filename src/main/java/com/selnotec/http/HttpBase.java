/*
 * Builds each request URL from the configured server address plus a fixed path. Each call sends
 * through a fresh HttpUtils instance, so no client state is kept between requests.
 */
package com.selnotec.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selnotec.activity.base.BaseApplication;
import com.ydh6.sports.R;

/**
 * Sends every HttpUtil request as a POST to one endpoint; the "acttype" parameter picks the
 * action. post goes to the main endpoint, postTest to the one of the newer live, anchor and forum
 * actions. The server address is the setting R.string.server_url, or the system property
 * "sports.server_url" where one is given.
 */
public class HttpBase {

	public static final String MAIN_PATH = "api";
	public static final String TEST_PATH = "apitest";

	/**
	 * The address is read on every call, so a changed system property takes effect on the next
	 * request. The path is appended with no separator, so the address needs its own trailing
	 * slash.
	 */
	private static String baseUrl() {
		return System.getProperty("sports.server_url",
				BaseApplication.getInstance().getString(R.string.server_url));
	}

	public static void post(RequestParams params, RequestCallBack<String> cb) {
		new HttpUtils().send(HttpUtils.HttpMethod.POST, baseUrl() + MAIN_PATH, params, cb);
	}

	public static void postTest(RequestParams params, RequestCallBack<String> cb) {
		new HttpUtils().send(HttpUtils.HttpMethod.POST, baseUrl() + TEST_PATH, params, cb);
	}
}
