/*
 * Streams files as one raw octet-stream POST body, with the params in the URL, and reports the
 * running byte count to an optional ProgressListener. It reuses HttpEngine's open and finish, so
 * routing, headers, status and null-on-failure work the same way.
 */
package com.app.net.http.engine;

import com.b.a.a.media.UploadFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * POSTs files with the parameters in the query string. With multipart disabled (the SDK's only
 * use) the body is the files' bytes one after another.
 */
public class UploadEngine extends HttpEngine {
	private ArrayList<UploadFile> files = new ArrayList<UploadFile>();
	/**
	 * Stays true until disableMultipart is called; upload throws while it is set.
	 */
	private boolean multipart = true;
	private ProgressListener listener;

	public void setFiles(ArrayList<UploadFile> files) {
		this.files = files;
	}

	public void disableMultipart() {
		multipart = false;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public String upload() {
		if (multipart) {
			throw new UnsupportedOperationException("only raw uploads (disableMultipart) are supported");
		}
		int total = 0;
		// Each file length is cast to int and summed. The sum must equal the bytes actually
		// written, because of fixed-length streaming.
		for (UploadFile f : files)
			total += (int) f.length();
		try {
			String q = query();
			// Unlike get, this always joins with '?', even when baseUrl already holds one.
			HttpURLConnection conn = open(q.isEmpty() ? baseUrl : baseUrl + "?" + q, "POST");
			conn.setDoOutput(true);
			// HttpURLConnection rejects writing more than total bytes, and closing after fewer
			// fails too, so files must not change size mid-upload.
			conn.setFixedLengthStreamingMode(total);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			byte[] buf = new byte[8192];
			int sent = 0;
			for (UploadFile f : files) {
				InputStream in = new FileInputStream(f);
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					sent += n;
					if (listener != null)
						listener.onProgress(sent, total);
				}
				in.close();
			}
			out.close();
			return finish(conn);
		} catch (IOException e) {
			return null;
		}
	}
}
