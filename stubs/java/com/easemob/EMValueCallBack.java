// Stand-in for the chat service SDK (not served): only the members this app calls.
package com.easemob;

public interface EMValueCallBack<T> {
	void onSuccess(T value);

	void onError(int error, String errorMsg);
}
