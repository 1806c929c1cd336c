/*
 * Runs one HTTP request off the UI thread and hands back its result. doInBackground picks GET or
 * POST by mode, builds the request from the subclass's buildUri and buildParams, and passes the
 * raw response string to parseResult. onPreExecute shows the optional progress dialog, and
 * onPostExecute closes it before calling the listener with the parsed object. The request field
 * holds the engine of the latest run, which getStatusCode and getUrl read afterwards.
 */
package com.b.a.a.upload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.app.net.http.engine.HttpEngine;

import java.util.Map;

public abstract class BaseUploadTask extends BackgroundTask {
	protected Context context;
	protected HttpEngine request;
	public ProgressDialog progressDialog;
	public ResultListener listener;
	/**
	 * 0 sends GET and 1 sends POST; any other value also sends GET here, while MultiFileUploadTask
	 * claims 2 for uploads.
	 */
	protected int mode = 0;

	private String sendRequest() {
		this.request = new HttpEngine();
		this.request.setBaseUrl(buildUri().build().toString());
		this.request.setParams(buildParams());
		this.request.clearHeaders();
		String str = this.request.get();
		return str;
	}

	public abstract Object parseResult(Object paramObject);

	/**
	 * Returns the engine's URL, not a response body; it needs a request made by doInBackground,
	 * since request is null before that.
	 */
	public final String getResponse() {
		return this.request.getUrl();
	}

	public final String getUrl() {
		return getResponse();
	}

	public final void setMode(int paramInt) {
		this.mode = paramInt;
	}

	public final void setListener(ResultListener paramResultListener) {
		this.listener = paramResultListener;
	}

	/**
	 * -1 means no request has been created yet.
	 */
	public final int getStatusCode() {
		if (this.request != null)
			return this.request.getStatusCode();
		return -1;
	}

	public abstract Uri.Builder buildUri();

	public abstract Map<String, String> buildParams();

	protected Object doInBackground(Object[] paramArrayOfObject) {
		Object localObject;
		switch (this.mode) {
		case 0:
			localObject = parseResult(sendRequest());
			return localObject;
		case 1:
			this.request = new HttpEngine();
			this.request.setBaseUrl(buildUri().build().toString());
			this.request.setParams(buildParams());
			this.request.clearHeaders();
			String str = this.request.post();
			localObject = parseResult(str);
			return localObject;
		}
		localObject = parseResult(sendRequest());
		return localObject;
	}

	protected void onPostExecute(Object paramObject) {
		super.onPostExecute(paramObject);
		// context must be an Activity whenever a dialog is set, because of the cast; while the
		// Activity is finishing the dialog is left untouched.
		if ((this.context != null) && (this.progressDialog != null)
				&& (!((Activity) this.context).isFinishing()) && (this.progressDialog.isShowing())) {
			try {
				this.progressDialog.hide();
				this.progressDialog.dismiss();
				this.progressDialog = null;
			} catch (Exception localException) {
				Log.d(getClass().toString(), "Exception = " + localException + " message = "
						+ localException.getMessage() + " getLocalizedMessage = "
						+ localException.getLocalizedMessage());
			}
		}
		// The listener is called after the dismissal attempt, even when closing the dialog threw.
		if (this.listener != null)
			this.listener.onResult(this, paramObject);
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if ((this.context != null) && (this.progressDialog != null))
			if (!((Activity) this.context).isFinishing())
				this.progressDialog.show();
	}
}
