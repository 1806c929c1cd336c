// Stand-in for xUtils 2 (not served): sends a request for real over HttpURLConnection on a
// background thread and calls the callback on the main thread with the body as a String.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	/**
	 * Only GET and POST, nested here; xUtils 2 keeps HttpMethod in HttpRequest, with more verbs
	 * such as PUT and DELETE.
	 */
	public enum HttpMethod {
		GET, POST
	}

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing, so a sent request cannot be cancelled; xUtils 2's send returns an
	 * HttpHandler for that.
	 */
	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				String body;
				HttpException error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url + query(params))
							.openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod(method.name());
					if (method == HttpMethod.POST) {
						writeBody(conn, params);
					}
					status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					body = in == null ? "" : new String(readAll(in), "UTF-8");
					if (status >= 300) {
						error = new HttpException(status, body, null);
					}
				} catch (Exception e) {
					body = String.valueOf(e.getMessage());
					error = new HttpException(status, body, e);
				}
				final int code = status;
				final String result = body;
				final HttpException failure = error;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (failure != null) {
							callBack.onFailure(failure, result);
						} else {
							callBack.onSuccess(new ResponseInfo<String>(code, result));
						}
					}
				});
			}
		});
	}

	private static String query(RequestParams params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String[] p : params.queryParams) {
			sb.append(sb.length() == 0 ? '?' : '&').append(URLEncoder.encode(p[0], "UTF-8"))
					.append('=').append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
		}
		return sb.toString();
	}

	private static void writeBody(HttpURLConnection conn, RequestParams params) throws Exception {
		boolean multipart = false;
		for (Object[] p : params.bodyParams) {
			multipart |= p[1] instanceof File;
		}
		conn.setDoOutput(true);
		if (!multipart) {
			StringBuilder sb = new StringBuilder();
			for (Object[] p : params.bodyParams) {
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode((String) p[0], "UTF-8"))
						.append('=').append(p[1] == null ? "" : URLEncoder.encode((String) p[1], "UTF-8"));
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			return;
		}
		String boundary = "----xu" + System.nanoTime();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Object[] p : params.bodyParams) {
			StringBuilder head = new StringBuilder("--").append(boundary)
					.append("\r\nContent-Disposition: form-data; name=\"").append(p[0]).append('"');
			if (p[1] instanceof File) {
				File f = (File) p[1];
				head.append("; filename=\"").append(f.getName())
						.append("\"\r\nContent-Type: application/octet-stream");
			}
			out.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
			if (p[1] instanceof File) {
				FileInputStream in = new FileInputStream((File) p[1]);
				out.write(readAll(in));
				in.close();
			} else if (p[1] != null) {
				out.write(((String) p[1]).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
