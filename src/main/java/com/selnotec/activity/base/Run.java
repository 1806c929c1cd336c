/*
 * Collects stateless helpers: string preferences in one private file, format checks by regular
 * expression, URL decoding, toasts, screen size, connectivity, vibration, the soft keyboard and
 * the app version. All methods are static and take the Context or Activity they need.
 */
package com.selnotec.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLDecoder;

/**
 * Static helpers shared by every screen: preferences, text checks, toasts, screen and network.
 */
public class Run {

	public static final String PREFS_NAME = "ydh6_sports";
	/**
	 * Built once when the class loads, from the external storage root.
	 */
	public static final String doImageSaveFolder = Environment.getExternalStorageDirectory()
			.getPath() + "/ydh6/images/";

	public static String loadOptionString(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	public static void savePrefs(Context context, String key, String value) {
		// apply writes asynchronously; a read right after in the same process still sees the new
		// value.
		prefs(context).edit().putString(key, value).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String buildString(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object o : parts) {
			// A null part is appended as the text "null".
			sb.append(o);
		}
		return sb.toString();
	}

	/** Returns def when s is null or empty. */
	public static String isEmpty(String s, String def) {
		return TextUtils.isEmpty(s) ? def : s;
	}

	public static String decoderToUTF_8(String s) {
		// Null becomes an empty string rather than an exception.
		if (s == null) {
			return "";
		}
		try {
			// Decoding also turns '+' into a space.
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			// A malformed escape makes decode throw, and the input is then returned unchanged.
			return s;
		}
	}

	public static void alert(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static Point getScreenSize(WindowManager windowManager) {
		Point p = new Point();
		windowManager.getDefaultDisplay().getSize(p);
		return p;
	}

	public static void removeFromSuperView(View view) {
		// Does nothing for a null view or one whose parent is not a ViewGroup.
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No service or no active network both count as offline.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	/** The offline overlay: a full-size notice whose tap calls retry. */
	public static View CheckNetworkView(Context context, View.OnClickListener retry) {
		TextView view = new TextView(context);
		view.setText("网络不可用，点击重试");
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(Color.WHITE);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.setOnClickListener(retry);
		return view;
	}

	public static boolean isPhoneNumber(String s) {
		// Eleven digits starting with 1; spaces, dashes or a leading country code fail.
		return s != null && s.matches("1\\d{10}");
	}

	public static boolean isBankCard(String s) {
		// Twelve to nineteen digits only; a card number typed with spaces fails.
		return s != null && s.matches("\\d{12,19}");
	}

	public static boolean isEmailAddr(String s) {
		// Needs at least one dot after the @, so a bare host such as a@b fails.
		return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isWeChat(String s) {
		// A letter and then 5 to 19 letters, digits, underscores or dashes, so 6 to 20 characters
		// in all.
		return s != null && s.matches("[a-zA-Z][\\w-]{5,19}");
	}

	public static boolean isQQ(String s) {
		// Five to twelve digits with no leading zero.
		return s != null && s.matches("[1-9]\\d{4,11}");
	}

	public static boolean isChinese(String s) {
		// One or more characters in the basic CJK range only, so an empty string, spaces or
		// punctuation fail.
		return s != null && s.matches("[\\u4e00-\\u9fa5]+");
	}

	public static void vibrate(Context context, long millis) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(millis);
		}
	}

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// Without a focused view there is no window token, so nothing is hidden.
		if (focus != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string if the package lookup fails.
			return "";
		}
	}
}
