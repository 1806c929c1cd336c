/*
 * Called from onPostExecute with the finished task and its parsed result.
 */
package com.b.a.a.upload;

public abstract interface ResultListener {
	public abstract void onResult(BaseUploadTask paramBaseUploadTask, Object paramObject);
}
