package com.ydh6.sports;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.selnotec.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The app starts on its launcher and the home tab fills from the stub server's gethomelist. */
public class StartTest extends AppTestBase {

	@Test
	public void homeTabShowsTheServersBlocks() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewGroup container = (ViewGroup) activity.findViewById(R.id.home_container);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return container.getChildCount() == 6;
			}
		});
		assertTrue(texts(container).toString(), texts(container).size() > 0);
	}
}
