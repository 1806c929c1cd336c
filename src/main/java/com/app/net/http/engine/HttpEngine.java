/*
 * Sends form-encoded GET and POST requests through HttpURLConnection and returns the response body
 * as a string. A caller sets baseUrl, params and headers, then calls get or post. Both build a
 * target and pass it to open, which records it in url, redirects it through route to the
 * configured server, and applies the headers and timeouts. finish then stores the status and reads
 * the body. Each instance holds per-request state in url, statusCode and params, so one engine
 * serves one request at a time.
 */
package com.app.net.http.engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain HTTP GET/POST of the SDK's requests. The SDK's service hosts are a setting: every request
 * goes to the server named by the system property "sdk.server" (default
 * http://127.0.0.1:&lt;stub.port, 8765&gt;), keeping the path and query of the url the SDK built.
 */
public class HttpEngine {
	/**
	 * Used as given: get appends the encoded query to it, while post sends the same query as the
	 * body.
	 */
	protected String baseUrl;
	/**
	 * Replaced wholesale by setParams; entries whose value is null are skipped by query.
	 */
	protected Map<String, String> params = new HashMap<String, String>();
	protected final Map<String, String> headers = new HashMap<String, String>();
	/**
	 * The target as the SDK built it, before route swapped in the server.
	 */
	protected String url;
	/**
	 * Stays -1 until a response arrives, and keeps the last code if a later request fails before
	 * getting one.
	 */
	protected int statusCode = -1;

	/** The server the SDK's http hosts point at. */
	public static String server() {
		return System.getProperty("sdk.server", "http://127.0.0.1:" + System.getProperty("stub.port", "8765"));
	}

	/** The url with its scheme and host replaced by the configured server. */
	public static String route(String url) {
		int hostStart = url.indexOf("://");
		int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
		String rest = pathStart < 0 ? "/" : url.substring(pathStart);
		return server() + rest;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setParams(Map<String, String> params) {
		// A null map becomes empty, so query never sees null. A non-null map is kept by reference,
		// not copied.
		this.params = params == null ? new HashMap<String, String>() : params;
	}

	public void clearHeaders() {
		headers.clear();
	}

	public String getUrl() {
		return url;
	}

	public int getStatusCode() {
		return statusCode;
	}

	protected String query() {
		StringBuilder sb = new StringBuilder();
		try {
			// HashMap iteration order, so the order of the parameters is unspecified.
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null)
					continue;
				if (sb.length() > 0)
					sb.append('&');
				// Form encoding per URLEncoder: a space becomes '+' and "a b" becomes "a+b".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	protected HttpURLConnection open(String target, String method) throws IOException {
		// Stores the unrouted target so getUrl reports the address the SDK built.
		url = target;
		HttpURLConnection conn = (HttpURLConnection) new URL(route(target)).openConnection();
		conn.setRequestMethod(method);
		// The timeouts are 10 s to connect and 15 s to read; either one throws an IOException,
		// which get and post turn into null.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		for (Map.Entry<String, String> h : headers.entrySet())
			conn.setRequestProperty(h.getKey(), h.getValue());
		return conn;
	}

	/** Status into getStatusCode(), body (error body too) as the result; null if nothing came back. */
	protected String finish(HttpURLConnection conn) throws IOException {
		statusCode = conn.getResponseCode();
		// Status 400 and above is read from the error stream, which can be null; in that case the
		// method returns null.
		InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at end of stream, which ends the loop.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		in.close();
		conn.disconnect();
		return out.toString("UTF-8");
	}

	public String get() {
		String q = query();
		try {
			// Joins with '&' when baseUrl already holds a '?'. For example, base ".../a?x=1" with
			// {y=2} gives ".../a?x=1&y=2". An empty query sends baseUrl unchanged.
			return finish(open(q.isEmpty() ? baseUrl : baseUrl + (baseUrl.contains("?") ? "&" : "?") + q, "GET"));
		} catch (IOException e) {
			// Any I/O failure gives null, the same as a missing body, so check getStatusCode to
			// tell them apart.
			return null;
		}
	}

	public String post() {
		try {
			HttpURLConnection conn = open(baseUrl, "POST");
			conn.setDoOutput(true);
			// Set after open, so it overrides any Content-Type that came from headers.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(query().getBytes("UTF-8"));
			out.close();
			return finish(conn);
		} catch (IOException e) {
			return null;
		}
	}
}
