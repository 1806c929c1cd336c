/*
 * Lets a dialog or child screen hand one untyped result back to its caller.
 */
package com.selnotec.listener;

/**
 * description：弹窗、子页面把结果交回调用方
 */

public interface ICallbackResult {
	void OnBackResult(Object result);
}
