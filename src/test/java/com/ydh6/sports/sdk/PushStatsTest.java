/*
 * Feeds CameraErrorReporter a whole push lifecycle and checks that five statistic records arrive,
 * carrying the stream name and a heartbeat rate. The start and push-state calls go straight to the
 * reporter. The heartbeat comes from RtmpPublisher.logHeartbeat, reached by reflection after the
 * reporter is placed in a MediaPublisher's streamer field and the publisher's status and window
 * byte count are set. stopReport and onPushStopped complete the set.
 */
package com.ydh6.sports.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.le.share.streaming.rtmp.RtmpPublisher;
import com.le.share.streaming.rtmp.RtmpStatus;
import com.letv.media.MediaPublisher;
import com.letv.recorder.bean.CameraParams;
import com.letv.statistics.CameraErrorReporter;
import com.ydh6.sports.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.SdkActions;

/** J4: the push statistics (start, run, heartbeat, stop, end) reach the statistics endpoint. */
// The SDK needs no app Application: a plain one keeps this test independent of the app classes.
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class PushStatsTest extends AppTestBase {
	@Test
	public void reportsReachServer() throws Exception {
		SdkActions.PUSH_STATS.clear();
		CameraErrorReporter reporter = new CameraErrorReporter(RuntimeEnvironment.getApplication());
		// The streamname asserted later, j4stream, appears only in this URL.
		reporter.startReport("rtmp://127.0.0.1:1935/live/j4stream", new CameraParams(), false);
		reporter.reportPushState(1, "127.0.0.1", 0, "ok");
		// a heartbeat as a push makes it: 3 MB sent in RtmpPublisher's 20 s window, through MediaPublisher
		MediaPublisher media = new MediaPublisher();
		media.init(Robolectric.buildActivity(Activity.class).setup().get());
		media.setCameraParams(new CameraParams());
		set(media, MediaPublisher.class, "streamer", reporter);
		RtmpPublisher rtmp = (RtmpPublisher) BroadcastTest.field(media, MediaPublisher.class, "rtmpPublisher");
		set(rtmp, RtmpPublisher.class, "status", RtmpStatus.RTMP_STATUS_STREAMING);
		Object window = BroadcastTest.field(rtmp, RtmpPublisher.class, "networkStats");
		set(window, window.getClass(), "bytes", 3000000);
		// The method is static, so it is invoked with a null target. setAccessible allows the call
		// from outside its class.
		Method heartbeat = RtmpPublisher.class.getDeclaredMethod("logHeartbeat", RtmpPublisher.class);
		heartbeat.setAccessible(true);
		heartbeat.invoke(null, rtmp);
		reporter.stopReport(true);
		reporter.onPushStopped();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SdkActions.PUSH_STATS.size() >= 5;
			}
		});
		List<String> streams = new ArrayList<String>();
		List<String> rates = new ArrayList<String>();
		for (Map<String, String> m : new ArrayList<Map<String, String>>(SdkActions.PUSH_STATS)) {
			streams.add(m.get("streamname"));
			rates.add(m.get("uploadbps"));
		}
		// Exactly five records are required, so a missing or repeated report fails the test.
		assertEquals(5, streams.size());
		assertTrue(streams.toString(), streams.contains("j4stream"));
		assertTrue("heartbeat's bytes per second: " + rates, rates.contains("150000"));
	}

	/** Sets a field the SDK keeps to itself. */
	static void set(Object o, Class<?> c, String name, Object value) throws Exception {
		// Looks the field up on c rather than on o's runtime class, so a field declared in a
		// superclass is reached by passing that class. An int value is unboxed for a primitive
		// field.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
