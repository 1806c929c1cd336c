/*
 * Runs the real launcher activity under Robolectric. It finds the activity through the package
 * manager, builds it through setup and pumps the main looper for a fixed time. It then prints the
 * decor view's texts and draws the view to a PNG. Native graphics mode makes that drawing produce
 * real pixels.
 */
package com.ydh6.sports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of starting the app (README, "Start"): launches the manifest's launcher
 * activity, lets the stub server's replies land, prints the texts of the visible screen and
 * writes target/screenshot.png. Run only when asked for by name (-Dtest=AppHost).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends AppTestBase {

	@Test
	public void launch() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// The run time comes from host.seconds, 5 by default, which gives 5000 ms.
		long end = System.currentTimeMillis() + Long.getLong("host.seconds", 5) * 1000;
		while (System.currentTimeMillis() < end) {
			// idle runs the tasks queued on the main looper, including replies posted from
			// background threads. The sleep gives those threads time to post.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View root = activity.getWindow().getDecorView();
		for (String text : texts(root)) {
			System.out.println("| " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// host.screenshot overrides the path, which is relative to the working directory.
		File png = new File(System.getProperty("host.screenshot", "target/screenshot.png"));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
