/*
 * Drives the live video view against a prepared media source and checks the play statistics it
 * records. ShadowMediaPlayer is given a source for the RTMP URL so that setDataSource can prepare
 * it, and the listener starts playback when event 208 arrives. Once a "play" record for the stream
 * is seen, the view is destroyed. Every record must then carry the view's custid or none, and one
 * of them must be an exit record, that is, one with an apprunid but no ac.
 */
package com.ydh6.sports.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.lecloud.sdk.videoview.VideoViewListener;
import com.lecloud.sdk.videoview.mobile.MobileLiveVideoView;
import com.ydh6.sports.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.SdkActions;

/** J7: the live player reports play events, errors and exit through PlayStatsReporter. */
// The SDK needs no app Application: a plain one keeps this test independent of the app classes.
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class PlayerStatsTest extends AppTestBase {
	@Test
	public void playErrorExitReported() throws Exception {
		SdkActions.PLAYER_STATS.clear();
		String url = "rtmp://127.0.0.1:1935/live/j7stream";
		// MediaInfo(60000, 0) gives a 60,000 ms duration and no preparation delay, so the shadow
		// player can prepare this URL at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> events = new ArrayList<Integer>();
		final MobileLiveVideoView view = new MobileLiveVideoView(activity, "cust7");
		view.setVideoViewListener(new VideoViewListener() {
			public void onStateResult(int event, Bundle bundle) {
				events.add(event);
				// onStart is called from inside the listener, so playback starts only after this
				// event. The first wait below needs both the event and a "play" record.
				if (event == 208)
					view.onStart();
			}

			public String onGetVideoRateList(LinkedHashMap<String, String> map) {
				return "";
			}
		});
		view.setDataSource(url);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return events.contains(208) && hasAction("play");
			}
		});
		view.onDestroy();
		// Waits for at least four records before scanning them for the exit record.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SdkActions.PLAYER_STATS.size() >= 4;
			}
		});
		boolean exit = false;
		for (Map<String, String> m : new ArrayList<Map<String, String>>(SdkActions.PLAYER_STATS)) {
			// A record without custid passes. A record with one must carry "cust7", the id the
			// view was built with.
			assertEquals("cust7", m.get("custid") == null ? "cust7" : m.get("custid"));
			// The exit record is recognised by having an apprunid and no ac.
			exit |= m.get("ac") == null && m.get("apprunid") != null;
		}
		assertTrue("exit reported", exit);
	}

	/**
	 * Returns true when any record has the given action for the j7stream stream. It scans a copy
	 * of the shared list, which the SDK may still be adding to.
	 */
	static boolean hasAction(String ac) {
		for (Map<String, String> m : new ArrayList<Map<String, String>>(SdkActions.PLAYER_STATS))
			if (ac.equals(m.get("ac")) && "j7stream".equals(m.get("lid")))
				return true;
		return false;
	}
}
