/*
 * Checks that a line written through LeLog ends up in the log file that Publisher.sendLogFile
 * uploads. The test gives SystemUtils and LeLog the Robolectric application, writes numbered
 * warning lines, and sends the log. It then waits for the callback and reads the single recorded
 * upload, looking for the last line written.
 */
package com.ydh6.sports.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.letv.recorder.callback.LetvRecorderCallback;
import com.letv.recorder.controller.Publisher;
import com.letv.recorder.util.LeLog;
import com.letv.recorder.util.SystemUtils;
import com.ydh6.sports.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.SdkActions;

/** J5: a line logged by LeLog is in the HTML log file that Publisher.sendLogFile uploads. */
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class LogUploadTest extends AppTestBase {
	@Test
	public void loggedLineIsUploaded() throws Exception {
		// Cleared first, so the size check below counts only this test's upload.
		SdkActions.LOG_UPLOADS.clear();
		Publisher publisher = Publisher.getInstance();
		SystemUtils.setContext(RuntimeEnvironment.getApplication());
		LeLog.init(RuntimeEnvironment.getApplication());
		// The loop writes 301 lines, numbered 0 to 300 inclusive. The assertion looks for the last
		// one, so a file missing the newest lines fails.
		for (int i = 0; i <= 300; i++) {
			LeLog.w("j5-line-" + i);
		}
		// The one-slot array lets the anonymous callback store its outcome. Null means no answer
		// yet, which is the condition waitFor polls on.
		final String[] result = new String[1];
		publisher.sendLogFile(new LetvRecorderCallback<Object>() {
			public void onFailed(int code, String msg) {
				result[0] = code + " " + msg;
			}

			public void onSucess(Object data) {
				result[0] = "ok";
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		assertEquals("ok", result[0]);
		assertEquals(1, SdkActions.LOG_UPLOADS.size());
		String body = new String(Files.readAllBytes(SdkActions.LOG_UPLOADS.get(0).file.toPath()), "UTF-8");
		assertTrue(body, body.contains("j5-line-300"));
	}
}
