package com.ydh6.sports.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.letv.recorder.bean.CameraParams;
import com.letv.statistics.CameraErrorReporter;
import com.ydh6.sports.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
		reporter.startReport("rtmp://127.0.0.1:1935/live/j4stream", new CameraParams(), false);
		reporter.reportPushState(1, "127.0.0.1", 0, "ok");
		reporter.reportHeartbeat(15, 0, 1, 100, 10, 500000, 1000, 0, 0, 0);
		reporter.stopReport(true);
		reporter.onPushStopped();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SdkActions.PUSH_STATS.size() >= 5;
			}
		});
		List<String> streams = new ArrayList<String>();
		boolean heartbeat = false;
		for (Map<String, String> m : new ArrayList<Map<String, String>>(SdkActions.PUSH_STATS)) {
			streams.add(m.get("streamname"));
			heartbeat |= "500000".equals(m.get("uploadbps"));
		}
		assertEquals(5, streams.size());
		assertTrue(streams.toString(), streams.contains("j4stream"));
		assertTrue("heartbeat fields sent", heartbeat);
	}
}
