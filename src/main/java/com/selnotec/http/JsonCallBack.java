/*
 * Adapts the HTTP library's string callback into one JSON-level hook: both library outcomes end in
 * the abstract onSuccess, so subclasses handle every reply in one place.
 */
package com.selnotec.http;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selnotec.activity.dialog.ProgressDialog;

import org.json.JSONObject;

/**
 * Parses a reply {"code":1,"msg":"...", ...payload} and hands the whole object to onSuccess, with
 * isSuccess = (code == 1). The shared ProgressDialog is closed on every failure, and on success
 * unless the caller asked to close it itself (closeDialog false). A network failure still calls
 * onSuccess(false, message, an empty object).
 */
public abstract class JsonCallBack extends RequestCallBack<String> {

	public static final String KEY_CODE = "code";
	public static final String KEY_MSG = "msg";

	// Private: a field seen by the anonymous callbacks would hide the mContext of the screens that create them.
	private Context mContext;
	private final boolean closeDialog;

	public JsonCallBack() {
		this(null, true);
	}

	public JsonCallBack(boolean closeDialog) {
		this(null, closeDialog);
	}

	public JsonCallBack(Context context) {
		this(context, true);
	}

	public JsonCallBack(Context context, boolean closeDialog) {
		this.mContext = context;
		this.closeDialog = closeDialog;
	}

	public abstract void onSuccess(boolean isSuccess, String msg, JSONObject resultObject);

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		JSONObject object;
		try {
			object = new JSONObject(responseInfo.result);
		} catch (Exception e) {
			// An unparseable body is routed through onFailure, which drops this message and
			// reports its own network text instead.
			onFailure(null, "数据解析失败");
			return;
		}
		// A missing or non-numeric code reads as 0, so it counts as a failure.
		boolean isSuccess = object.optInt(KEY_CODE) == 1;
		// With closeDialog false the dialog stays open only after a success, so it can keep
		// showing over a follow-up request.
		if (!isSuccess || closeDialog) {
			ProgressDialog.closeDialog();
		}
		onSuccess(isSuccess, object.optString(KEY_MSG), object);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		ProgressDialog.closeDialog();
		// The error and msg arguments are ignored: subclasses always receive this fixed text and
		// an empty object, so opt lookups on it return their defaults.
		onSuccess(false, "网络连接失败，请稍后重试", new JSONObject());
	}
}
