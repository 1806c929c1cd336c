package com.ydh6.sports.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.letv.recorder.bean.LivesInfo;
import com.letv.recorder.callback.LetvRecorderCallback;
import com.letv.recorder.controller.LetvPublisher;
import com.ydh6.sports.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.SdkActions;

/** J6: token by signature, activity info with its machines, a machine's push url chosen. */
// The SDK needs no app Application: a plain one keeps this test independent of the app classes.
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ActivityInfoTest extends AppTestBase {
	@Test
	public void machinesByToken() throws Exception {
		final Object[] result = new Object[2];
		LetvPublisher.init("A1001", "u1001", "sdksecret");
		LetvPublisher.getInstance().handleMachine(new LetvRecorderCallback<ArrayList<LivesInfo>>() {
			public void onFailed(int code, String msg) {
				result[1] = code + " " + msg;
			}

			public void onSucess(ArrayList<LivesInfo> data) {
				result[0] = data;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null || result[1] != null;
			}
		});
		assertNull(result[1]);
		@SuppressWarnings("unchecked")
		ArrayList<LivesInfo> lives = (ArrayList<LivesInfo>) result[0];
		assertEquals(2, lives.size());
		assertEquals(SdkActions.rtmpBase() + "s1001b", lives.get(1).pushUrl);
		assertTrue(LetvPublisher.getInstance().selectMachine(1));
	}
}
