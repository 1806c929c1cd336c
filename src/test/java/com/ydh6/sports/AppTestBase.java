package com.ydh6.sports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.LoginActivity;

import stubserver.StubServer;

/** Starts the stub server and lets replies that arrive on background threads land on the main looper. */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

	/** One stub server per test JVM, on a free port unless -Dstub.port names one. */
	@Before
	public void startServer() throws Exception {
		if (System.getProperty("stub.port") == null) {
			ServerSocket socket = new ServerSocket(0);
			System.setProperty("stub.port", String.valueOf(socket.getLocalPort()));
			socket.close();
		}
		network(true);
		StubServer.start();
		// FileProvider keeps its roots in a static cache, and each test has new storage dirs.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** Points the app at the stub server, or, with the network down, at a port where nothing listens. */
	public static void network(boolean up) {
		System.setProperty("sports.server_url",
				up ? "http://127.0.0.1:" + StubServer.port() + "/" : "http://127.0.0.1:1/");
	}

	/**
	 * Idles the main looper until the condition holds (10 s at most), then a little longer, so that
	 * a reply the server has just sent (after changing what the condition reads) lands too.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				for (int i = 0; i < 5; i++) {
					Thread.sleep(20);
					shadowOf(Looper.getMainLooper()).idle();
				}
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/** Logs in through the app's login screen, as a user would. */
	public static void login(String username, String password) throws Exception {
		final LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.et_user_name)).setText(username);
		((EditText) screen.findViewById(R.id.et_pwd)).setText(password);
		screen.findViewById(R.id.btn_login).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	/** Builds the AgentActivity that host started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Activity host) {
		Intent next = shadowOf(host).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("nothing started");
		}
		return (T) Robolectric.buildActivity(AgentActivity.class, next).setup().get();
	}

	/** The texts of the shown TextViews under root, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
