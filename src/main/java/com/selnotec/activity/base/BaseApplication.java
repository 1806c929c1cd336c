/*
 * Holds process-wide state: a static self reference for getInstance, the logged-in UserInfo, and a
 * shared DemoHXSDKHelper that stores the chat ID and password. onCreate sets up the image loader,
 * starts an auto-login from saved credentials, initialises the chat helper, and starts the
 * live-player config only in the main process. A successful HTTP login builds a UserInfo from the
 * response. If the chat helper is not yet logged in, it then logs into chat with an ID derived
 * from the user id. On chat success, that name and password are stored back into the helper.
 */
package com.selnotec.activity.base;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.lecloud.sdk.config.LeCloudPlayerConfig;
import com.lecloud.sdk.listener.OnInitCmfListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnotec.bean.UserInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.ActivityACache;
import com.selnotec.util.ImageLoadHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class BaseApplication extends MultiDexApplication {

	/**
	 * Set in onCreate; getInstance returns null before then.
	 */
	private static BaseApplication app;
	public UserInfo mUserInfo;
	/**
	 * Written only by the player callbacks: true after CDE start succeeds, false on start failure
	 * or disconnect.
	 */
	public static boolean cdeInitSuccess; //乐视初始化

	public ActivityACache mActivityACache;
	public static String currentUserNick = "";
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	public String ss;
	public int payResult = 1;
	public final String PREF_USERNAME = "username";

	@Override
	public void onCreate() {
		super.onCreate();
		mActivityACache = ActivityACache.bind();
		app = this;
		ImageLoader.getInstance().init(
				ImageLoadHelper.initImageLoaderConfig(this));
		userAutoLogin();
		hxSDKHelper.onInit(this);
		initLivePlay();

	}

	/**
	 * 通过进程ID获取进程名
	 * 
	 * @param cxt
	 * @param pid
	 * @return
	 */
	public static String getProcessName(Context cxt, int pid) {
		// Scans the running processes for the given pid; returns null when the system gives no
		// list or the pid is not in it.
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	private void initLivePlay() {
		String processName = getProcessName(this, android.os.Process.myPid());
		// Player setup runs only in the process whose name equals the package name; any other
		// process, or a null name, skips it.
		if (getApplicationInfo().packageName.equals(processName)) {
			SharedPreferences preferences = getSharedPreferences("host",
					MODE_PRIVATE);
			// Host type comes from the "host" preference and defaults to 1 when it was never
			// saved.
			int host = preferences.getInt("host", 1);
			try {
				LeCloudPlayerConfig.setLogOutputType(3);
				LeCloudPlayerConfig.setHostType(host);
				// The listener is set before init is called at the end of this block.
				LeCloudPlayerConfig.setmInitCmfListener(new OnInitCmfListener() {
					@Override
					public void onCdeStartSuccess() {
						cdeInitSuccess = true;
						Log.d("xiaolan", "onCdeStartSuccess: ");
					}

					@Override
					public void onCdeStartFail() {
						cdeInitSuccess = false;
						Log.d("xiaolan", "onCdeStartFail: ");
					}

					@Override
					public void onCmfCoreInitSuccess() {
					}

					@Override
					public void onCmfCoreInitFail() {
					}

					@Override
					public void onCmfDisconnected() {
						// On disconnect the flag is cleared and the config is initialised again;
						// an exception here is printed and ignored.
						try {
							cdeInitSuccess = false;
							LeCloudPlayerConfig
									.init(getApplicationContext());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				LeCloudPlayerConfig.init(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static BaseApplication getInstance() {
		return app;
	}

	public void setUserInfo(UserInfo mUserInfo) {
		this.mUserInfo = mUserInfo;
	}

	public String getUserId_2() {
		return mUserInfo != null ? mUserInfo.getUserid() : null;
	}

	private void userAutoLogin() {
		// Auto-login needs both saved keys non-empty; otherwise no request is sent and mUserInfo
		// stays null.
		if (!TextUtils.isEmpty(Run.loadOptionString(this, "login_pawssord",
				null))
				&& !TextUtils.isEmpty(Run.loadOptionString(this,
						"login_username", null))) {
			HttpUtil.login(Run.loadOptionString(this, "login_username", null),
					Run.loadOptionString(this, "login_pawssord", null),
					new JsonCallBack() {

						@Override
						public void onSuccess(boolean isSuccess, String msg,
								JSONObject resultObject) {
							// A failed login leaves mUserInfo unchanged.
							if (isSuccess) {
								saveUser(resultObject);
							}
						}
					});
		}
	}

	private void saveUser(JSONObject resultObject) {
		try {
			// getJSONObject throws when "result" is missing, which reaches the catch; each
			// optString field falls back to an empty string when absent.
			JSONObject resobj = resultObject.getJSONObject("result");
			String userid = resobj.optString("userid");
			String username = resobj.optString("username");
			String email = resobj.optString("email");
			String name = resobj.optString("name");
			String nickname = resobj.optString("nickname");
			String mobile = resobj.optString("mobile");
			String point = resobj.optString("point");
			String gender = resobj.optString("gender");
			String level = resobj.optString("level");
			String address = resobj.optString("address");
			String sign = resobj.optString("sign");
			String headphoto = resobj.optString("headphoto");
			String role = resobj.optString("role");
			UserInfo userInfo = new UserInfo(userid, username, email, name,
					nickname, mobile, point, gender, level, address, sign,
					headphoto, role);
			setUserInfo(userInfo);
			MobclickAgent.onProfileSignIn("用户=" + username);
			// The chat login runs only when the helper is not already logged in; its user name is
			// built by Run.buildString from "ydh" and the user id.
			if (!DemoHXSDKHelper.getInstance().isLogined()) {
				HXAutoLogin(Run.buildString("ydh", getUserId_2()), "YOUR_HX_PASSWORD");
			}
		} catch (Exception e) {
			// Any exception, even one after setUserInfo above, resets the user to null.
			setUserInfo(null);

		}
	}

	/**
	 * 自动对话登录
	 */
	private void HXAutoLogin(String username, String password) {
		// Only success has an effect: it saves the name and password into the chat helper and
		// sends the trimmed currentUserNick; progress and errors are ignored.
		EMChatManager.getInstance().login(username, password,
				new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						BaseApplication.getInstance().setUserName(username);
						BaseApplication.getInstance().setPassword(password);
						EMChatManager.getInstance().updateCurrentUserNick(
								currentUserNick.trim());
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {
					}
				});
	}

	/**
	 * 退出登录
	 */
	public void logout(boolean isGCM, EMCallBack emCallBack) {
		// Clears the local user first, then hands the logout and the caller's callback to the chat
		// helper.
		mUserInfo = null;
		hxSDKHelper.logout(isGCM, emCallBack);
	}

	public String getUserName() {
		// Returns the chat ID held by hxSDKHelper, not UserInfo's username.
		return hxSDKHelper.getHXId();
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

}
