/*
 * Callback for the bytes sent so far against the total of an upload.
 */
package com.app.net.http.engine;

/** Upload progress in bytes. */
public interface ProgressListener {
	void onProgress(int sent, int total);
}
