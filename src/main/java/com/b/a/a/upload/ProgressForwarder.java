/*
 * Bridges UploadEngine progress callbacks to the owning task by packing both ints, in the same
 * order, into one publishProgress call.
 */
package com.b.a.a.upload;

import com.app.net.http.engine.ProgressListener;

final class ProgressForwarder implements ProgressListener {
	final MultiFileUploadTask owner;

	ProgressForwarder(MultiFileUploadTask paramMultiFileUploadTask) {
		this.owner = paramMultiFileUploadTask;
	}

	@Override
	public final void onProgress(int paramInt1, int paramInt2) {
		this.owner.publishProgress(new Integer[] { Integer.valueOf(paramInt1), Integer.valueOf(paramInt2) });
	}
}
