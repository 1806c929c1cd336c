// Stand-in for the player SDK's http request base (the player is not served): only the members
// the stats requests use. GET of buildUrl() with buildUrlParameter() on a pool thread.
package com.lecloud.sdk.http.request;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class HttpRequest {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	protected Context mContext;
	protected String url;
	protected String method;

	public HttpRequest(Context context, String url, String method) {
		mContext = context;
		this.url = url;
		this.method = method;
	}

	public abstract Map<String, String> buildHttpClientParameter();

	public abstract Map<String, String> buildHttpHeadParameter();

	public abstract Uri.Builder buildUrl();

	public abstract Map<String, String> buildUrlParameter();

	public abstract Object parseData(Object result);

	public void executeOnPoolExecutor() {
		final Uri.Builder builder = buildUrl();
		for (Map.Entry<String, String> e : buildUrlParameter().entrySet()) {
			if (e.getValue() != null)
				builder.appendQueryParameter(e.getKey(), e.getValue());
		}
		final Map<String, String> headers = buildHttpHeadParameter();
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// the domain setting may carry a port, which Uri.Builder.authority() encodes
					Uri uri = builder.build();
					String target = uri.toString().replace(uri.getEncodedAuthority(), uri.getAuthority());
					HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
					conn.setRequestMethod(method == null ? "GET" : method);
					for (Map.Entry<String, String> h : headers.entrySet())
						conn.setRequestProperty(h.getKey(), h.getValue());
					int status = conn.getResponseCode();
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					StringBuilder body = new StringBuilder();
					if (in != null) {
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) > 0)
							body.append(new String(buf, 0, n, "UTF-8"));
						in.close();
					}
					parseData(body.toString());
				} catch (Exception e) {
					parseData(null);
				}
			}
		});
	}
}
