/*
 * Checks the ways a push stops on its own. A local nginx RtmpServer takes the stream, and the
 * renderer and code list come from BroadcastTest's preview helpers. First, a push with no frames
 * drawn must end after about 10 s with 101 among the codes and never reach 104. Then a second push
 * that draws frames reaches 104, a connectivity broadcast must be logged under the push_stream
 * tag, and closing the server must end the push. pump links these steps by polling the shared code
 * list.
 */
package com.ydh6.sports.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.letv.recorder.controller.Publisher;
import com.ydh6.sports.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

/** J3: no first frame in 10 s stops the push; a network change is logged; failing sends stop the push. */
@Config(application = android.app.Application.class, shadows = BroadcastTest.FrameClock.class)
public class PushAliveTest extends AppTestBase {
	@Test
	public void timeoutAndSendErrorsStopThePush() throws Exception {
		RtmpServer server = new RtmpServer();
		try {
			List<Integer> codes = new CopyOnWriteArrayList<Integer>();
			GLSurfaceView.Renderer renderer = BroadcastTest.renderer(BroadcastTest.startPreview(codes));
			GL10 gl = BroadcastTest.gl();
			Publisher publisher = Publisher.getInstance();
			publisher.setUrl(server.url("j3wait"));
			long start = System.currentTimeMillis();
			publisher.publish();
			// no frame is drawn: ConnectTimeoutTask fails the push 10 s after streaming started
			pump(null, gl, codes, 102, 16000);
			// 9500 rather than 10000 leaves room for timer slack below the 10 s timeout.
			assertTrue(System.currentTimeMillis() - start >= 9500);
			// Waits up to 3 s more for 110 before checking the collected codes and isRecording.
			pump(null, gl, codes, 110, 3000);
			assertTrue(codes.toString(), codes.contains(101) && !codes.contains(104));
			assertFalse(publisher.isRecording());

			// Cleared so the waits for the second push are not satisfied by codes left over from
			// the first.
			codes.clear();
			publisher.setUrl(server.url("j3lost"));
			publisher.publish();
			pump(renderer, gl, codes, 104, 10000);
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// Running the main looper lets the broadcast's receiver run before the logs are read.
			shadowOf(Looper.getMainLooper()).idle();
			boolean logged = false;
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("push_stream")) {
				logged |= item.msg.contains("网络变化了,当前网络:");
			}
			assertTrue("network change logged", logged);
			// the server goes away: more than 50 failed sends stop the push
			server.close();
			// The server is already closed here. The second close in the finally block finds the
			// prefix gone and only destroys the process again.
			pump(renderer, gl, codes, 102, 10000);
			pump(renderer, gl, codes, 110, 3000);
			assertFalse(publisher.isRecording());
			publisher.release();
		} finally {
			server.close();
		}
	}

	/** Draws frames (when a renderer is given) every 50 ms until the code arrives. */
	static void pump(GLSurfaceView.Renderer renderer, GL10 gl, List<Integer> codes, int code, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!codes.contains(code)) {
			// Fails once the deadline passes, naming the codes seen so far. If the code is already
			// in the list, pump returns at once without drawing a frame.
			assertTrue("no " + code + " in " + codes, System.currentTimeMillis() < end);
			if (renderer != null)
				renderer.onDrawFrame(gl);
			// Idling the main looper lets posted callbacks that add codes run between frames.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
