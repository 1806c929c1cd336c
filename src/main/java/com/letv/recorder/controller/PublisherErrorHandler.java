/*
 * Turns camera-device errors into event code 102 on the publisher's retry dispatcher, when one
 * exists. It then stops publishing while leaving the preview open.
 */
package com.letv.recorder.controller;

import com.letv.recorder.util.LeLog;

 final class PublisherErrorHandler implements ErrorListener {
	final Publisher publisher;
	PublisherErrorHandler(Publisher publisher){
		this.publisher=publisher;
	}

	@Override
	public final void onError(String paramString, Object... paramVarArgs) {
		LeLog.e("推流出现错误,错误码:102;错误原因:" + paramString, null);
		if (publisher.listenerDispatcher != null) {
			publisher.listenerDispatcher.dispatchEvent(102, paramString, paramVarArgs);
		}
		publisher.doStopPublish(false);
	}
 }
