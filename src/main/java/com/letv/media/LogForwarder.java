/*
 * Bridges the native library's log callback into LeLog under one fixed tag, and turns "heartbeat"
 * events carrying JSON into a heartbeat report on the publisher's current reporter, adding the
 * filter model of the current camera params.
 */
package com.letv.media;

import com.le.utils.common.LogCallback;
import com.le.utils.common.LogLevel;
import com.letv.recorder.util.LeLog;
import com.letv.recorder.util.LogTarget;

import org.json.JSONException;
import org.json.JSONObject;

final class LogForwarder implements LogCallback {

	final MediaPublisher publisher;

	LogForwarder(MediaPublisher publisher) {
		this.publisher = publisher;
	}

	@Override
	public final void onLog(LogLevel logLevel, String message) {
		String tag = "MediaPublisher";
		// Levels other than these four are dropped without output.
		if (logLevel.equals(LogLevel.DEBUG)) {
			LeLog.d(LogTarget.KLogConsoleFile, tag, message);

		} else if (logLevel.equals(LogLevel.INFO)) {
			LeLog.i(LogTarget.KLogConsoleFile, tag, message);

		} else if (logLevel.equals(LogLevel.WARNING)) {
			LeLog.w(LogTarget.KLogConsoleFile, tag, message);

		} else if (logLevel.equals(LogLevel.ERROR)) {

			LeLog.e(LogTarget.KLogConsoleFile, tag, message, null);

		}
	}

	@Override
	public void onEvent(String event, String data) {

		// Events other than "heartbeat" are ignored.
		if ("heartbeat".equals(event)) {
			try {
				// optInt and optLong yield 0 for missing keys, so absent fields are reported as
				// zero; malformed JSON throws and is only printed.
				JSONObject jsonObject = new JSONObject(data);
				int frame = jsonObject.optInt("frame");
				int lossFrame = jsonObject.optInt("lossFrame");
				int frameInBuf = jsonObject.optInt("frameInBuf");
				long videoBytesInBuf = jsonObject.optLong("vByteInBuf");
				long audioBytesInBuf = jsonObject.optLong("aByteInBuf");
				long uploadBps = jsonObject.optLong("uploadbps");
				long uploadBytes = jsonObject.optLong("uploadBytes");
				long lossBytes = jsonObject.optLong("lossBytes");
				int brakeRate = jsonObject.optInt("brakeRate");
				// Goes to the reporter created by the most recent startPublish.
				this.publisher.streamer.reportHeartbeat(frame, lossFrame, frameInBuf, videoBytesInBuf, audioBytesInBuf,
						uploadBps, uploadBytes, lossBytes, brakeRate,
						this.publisher.cameraParams.getFilterModel());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
	}
}
