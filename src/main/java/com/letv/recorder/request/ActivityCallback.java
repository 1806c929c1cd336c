/*
 * Delivers either an error code with a message or the parsed RecorderInfo.
 */
package com.letv.recorder.request;

import com.letv.recorder.bean.RecorderInfo;

/** Result of the token and activity-info requests. */
public interface ActivityCallback {
	void onError(int code, String msg);

	void onSuccess(RecorderInfo info);
}
