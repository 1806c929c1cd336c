/*
 * Generic callback that receives either an error code with a message or the typed result.
 */
package com.letv.recorder.callback;

/** Result of an asynchronous SDK call. */
public interface LetvRecorderCallback<T> {
	void onFailed(int code, String msg);

	void onSucess(T data);
}
