/*
 * Checks how LetvPublisher fetches an activity's machines from SdkActions. The sequence is init
 * with an activity id and credentials, then handleMachine, whose callback machines turns into
 * either a list or a "code message" string. The first activity must yield two machines with push
 * urls built from rtmpBase, and it must fill the end time of the publisher's RecorderInfo. Two
 * activities added to SdkActions.ACTIVITIES must then fail the same way, while a PublishListener
 * on LiveActivityManager collects the codes it is told.
 */
package com.ydh6.sports.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.letv.recorder.bean.LivesInfo;
import com.letv.recorder.bean.RecorderInfo;
import com.letv.recorder.callback.LetvRecorderCallback;
import com.letv.recorder.callback.PublishListener;
import com.letv.recorder.controller.LetvPublisher;
import com.letv.sdk.request.live.LiveActivityManager;
import com.ydh6.sports.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.SdkActions;

/** J6: token by signature, activity info with its machines, times and state, a machine's push url chosen. */
// The SDK needs no app Application: a plain one keeps this test independent of the app classes.
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ActivityInfoTest extends AppTestBase {
	@Test
	public void machinesByToken() throws Exception {
		// A failure comes back as a string, which the assertion message then shows.
		Object result = machines("A1001");
		assertTrue(String.valueOf(result), result instanceof ArrayList);
		@SuppressWarnings("unchecked")
		ArrayList<LivesInfo> lives = (ArrayList<LivesInfo>) result;
		assertEquals(2, lives.size());
		// The second machine's push url is rtmpBase followed by s1001b.
		assertEquals(SdkActions.rtmpBase() + "s1001b", lives.get(1).pushUrl);
		// recorderInfo is private and is read with BroadcastTest.field. Its endTime is the
		// activity's millisecond end time divided by 1000, so 7200000 ms would become 7200.
		RecorderInfo info = (RecorderInfo) BroadcastTest.field(LetvPublisher.getInstance(), LetvPublisher.class, "recorderInfo");
		assertEquals(SdkActions.ACTIVITIES.get("A1001").endTime / 1000, info.endTime);
		// Selecting machine index 1 must succeed after the fetch.
		assertTrue(LetvPublisher.getInstance().selectMachine(1));

		// one that starts in an hour and one that ended an hour ago: not available, 1001 and 1004
		final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
		LiveActivityManager.getInstance().setPublishListener(new PublishListener() {
			public void onPublish(int code, String msg, Object... args) {
				codes.add(code);
			}
		});
		// A1002 runs from one hour to two hours ahead of now, and A1003 from two hours to one hour
		// ago, with 3600000 ms being one hour.
		long now = System.currentTimeMillis();
		SdkActions.ACTIVITIES.put("A1002", new SdkActions.Activity("A1002", "u1001", "sdksecret", "later", now + 3600000L, now + 7200000L, "s1002"));
		SdkActions.ACTIVITIES.put("A1003", new SdkActions.Activity("A1003", "u1001", "sdksecret", "ended", now - 7200000L, now - 3600000L, "s1003"));
		// Both activities fail through onFailed with code -2.
		assertEquals("-2 当前活动不可用", machines("A1002"));
		assertEquals("-2 当前活动不可用", machines("A1003"));
		assertTrue(codes.toString(), codes.contains(1001) && codes.contains(1004));
	}

	/** The activity's machines as LetvPublisher gets them, or its failure as "code message". */
	static Object machines(String activityId) throws Exception {
		// A one-element array carries the result out of the anonymous callback, which cannot
		// assign a local variable. null means no callback has arrived yet.
		final Object[] result = new Object[1];
		// init comes first, so the handleMachine that follows uses this activity id with the user
		// and secret.
		LetvPublisher.init(activityId, "u1001", "sdksecret");
		LetvPublisher.getInstance().handleMachine(new LetvRecorderCallback<ArrayList<LivesInfo>>() {
			public void onFailed(int code, String msg) {
				result[0] = code + " " + msg;
			}

			public void onSucess(ArrayList<LivesInfo> data) {
				result[0] = data;
			}
		});
		// Whichever callback fires fills the result, and waitFor polls until it is set.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		return result[0];
	}
}
