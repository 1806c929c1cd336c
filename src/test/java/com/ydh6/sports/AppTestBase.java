package com.ydh6.sports;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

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
		System.setProperty("sports.server_url", "http://127.0.0.1:" + StubServer.port() + "/");
		StubServer.start();
		// FileProvider keeps its roots in a static cache, and each test has new storage dirs.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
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
