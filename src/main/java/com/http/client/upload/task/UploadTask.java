/*
 * Adapts MultiFileUploadTask to two abstract hooks. getUploadFiles delegates to buildFiles and
 * parseResult to onComplete. Both are final, so subclasses implement only the hooks.
 */
package com.http.client.upload.task;

import com.b.a.a.media.UploadFile;
import com.b.a.a.upload.MultiFileUploadTask;

import java.util.ArrayList;

/**
 * MultiFileUploadTask as the error-log upload is written against: files from buildFiles, the
 * reply through onComplete, and a lock for the subclass's own state.
 */
public abstract class UploadTask extends MultiFileUploadTask {
	protected final Object lock = new Object();

	public abstract ArrayList<UploadFile> buildFiles();

	public abstract Object onComplete(Object data);

	@Override
	public final ArrayList<UploadFile> getUploadFiles() {
		return buildFiles();
	}

	@Override
	public final Object parseResult(Object result) {
		return onComplete(result);
	}
}
