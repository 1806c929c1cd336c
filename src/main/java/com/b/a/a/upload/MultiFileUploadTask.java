/*
 * Adds an upload mode: with mode 2 it sends getUploadFiles through an UploadEngine with multipart
 * disabled and relays its progress as publishProgress updates; every other mode falls back to the
 * base GET or POST path.
 */
package com.b.a.a.upload;

import com.app.net.http.engine.UploadEngine;
import com.b.a.a.media.UploadFile;

import java.util.ArrayList;

public abstract class MultiFileUploadTask extends BaseUploadTask {
	public abstract ArrayList<UploadFile> getUploadFiles();

	protected Object doInBackground(Object[] paramArrayOfObject) {
		Object localObject;
		if (this.mode == 2) {
			// Storing the UploadEngine in request lets getStatusCode and getUrl report on the
			// upload too.
			this.request = new UploadEngine();
			UploadEngine localUploadEngine = (UploadEngine) this.request;
			localUploadEngine.setBaseUrl(buildUri().build().toString());
			localUploadEngine.setParams(buildParams());
			localUploadEngine.setFiles(getUploadFiles());
			localUploadEngine.disableMultipart();
			localUploadEngine.clearHeaders();
			localUploadEngine.setListener(new ProgressForwarder(this));
			String str = localUploadEngine.upload();
			localObject = parseResult(str);
		} else {
			localObject = super.doInBackground(paramArrayOfObject);
		}
		return localObject;
	}
}
