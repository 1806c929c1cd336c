/*
 * Builds MainActivity against the stub server, waits for the home tab to fill, then checks that
 * recreating the activity leaves a single fragment.
 */
package com.ydh6.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.selnotec.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** The app starts on its launcher and the home tab fills from the stub server's gethomelist. */
public class StartTest extends AppTestBase {

	@Test
	public void homeTabShowsTheServersBlocks() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = controller.get();
		final ViewGroup container = (ViewGroup) activity.findViewById(R.id.home_container);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Exactly six children ends the wait; any other count makes waitFor fail after 10
				// s.
				return container.getChildCount() == 6;
			}
		});
		assertTrue(texts(container).toString(), texts(container).size() > 0);
		// Recreated (a rotation), the launcher keeps the one restored tab instead of adding another.
		controller.recreate();
		// One fragment after recreate; two would mean a new tab was added on top of the restored
		// one.
		assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
	}
}
