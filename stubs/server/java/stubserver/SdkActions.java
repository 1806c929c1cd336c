/**
 * The streaming SDK's endpoints (stand-ins for its token, activity, statistics and log hosts,
 * which can't be had): /live/execute (push token for a correct signature), 
 * /rtmp/getActivityInfoForUploadSDK (activity info with machines and push urls for a token),
 * /sdk/tl/ (push statistics), /sdk/tl_error/ (log upload), /sdk/epl (player statistics). What
 * arrives is kept in memory (uploads in temp files) for tests to read.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class SdkActions {
	/** A live activity with its owner's secret and its push machines (stream names). */
	public static class Activity {
		public final String id, userId, secret, name;
		public final long startTime, endTime;
		public final List<String> streams = new ArrayList<String>();

		public Activity(String id, String userId, String secret, String name, long startTime, long endTime, String... streams) {
			this.id = id;
			this.userId = userId;
			this.secret = secret;
			this.name = name;
			this.startTime = startTime;
			this.endTime = endTime;
			Collections.addAll(this.streams, streams);
		}
	}

	/** One upload to /sdk/tl_error/: its query parameters and the file holding the body. */
	public static class LogUpload {
		public final Map<String, String> params;
		public final File file;

		LogUpload(Map<String, String> params, File file) {
			this.params = params;
			this.file = file;
		}
	}

	public static final Map<String, Activity> ACTIVITIES = Collections.synchronizedMap(new LinkedHashMap<String, Activity>());
	public static final List<Map<String, String>> PUSH_STATS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public static final List<Map<String, String>> PLAYER_STATS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public static final List<LogUpload> LOG_UPLOADS = Collections.synchronizedList(new ArrayList<LogUpload>());
	private static final Map<String, String> TOKENS = Collections.synchronizedMap(new HashMap<String, String>());

	/** The RTMP server the push urls name: 127.0.0.1, port from "rtmp.port" (default 1935). */
	public static String rtmpBase() {
		return "rtmp://127.0.0.1:" + Integer.getInteger("rtmp.port", 1935) + "/live/";
	}

	public static void register() {
		long now = System.currentTimeMillis();
		ACTIVITIES.put("A1001", new Activity("A1001", "u1001", "sdksecret", "示例活动", now - 3600000L, now + 7200000L, "s1001a", "s1001b"));
		StubServer.path("/live/execute", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				token(ex);
			}
		});
		StubServer.path("/rtmp/getActivityInfoForUploadSDK", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				activityInfo(ex);
			}
		});
		StubServer.path("/sdk/tl/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				PUSH_STATS.add(query(ex));
				reply(ex, 200, "{}");
			}
		});
		StubServer.path("/sdk/epl", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				PLAYER_STATS.add(query(ex));
				reply(ex, 200, "{}");
			}
		});
		StubServer.path("/sdk/tl_error/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				File f = File.createTempFile("sdklog", ".html");
				f.deleteOnExit();
				Files.write(f.toPath(), StubServer.readAll(ex.getRequestBody()));
				LOG_UPLOADS.add(new LogUpload(query(ex), f));
				reply(ex, 200, "{\"code\":200}");
			}
		});
	}

	private static void token(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		Activity a = ACTIVITIES.get(q.get("activityId"));
		if (a == null || !a.userId.equals(q.get("userid"))) {
			reply(ex, 400, "{\"errCode\":\"E01001\",\"errMsg\":\"no such activity\"}");
			return;
		}
		TreeMap<String, String> signed = new TreeMap<String, String>(q);
		signed.remove("sign");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : signed.entrySet())
			sb.append(e.getKey()).append(e.getValue());
		sb.append(a.secret);
		if (!AccountActions.md5(sb.toString()).equalsIgnoreCase(String.valueOf(q.get("sign")))) {
			reply(ex, 400, "{\"errCode\":\"E01002\",\"errMsg\":\"bad sign\"}");
			return;
		}
		long ts;
		try {
			ts = Long.parseLong(q.get("timestamp"));
		} catch (NumberFormatException e) {
			ts = 0;
		}
		long now = System.currentTimeMillis();
		if (Math.abs(now - ts) > 600000L) {
			reply(ex, 400, "{\"errCode\":\"E01019\",\"errMsg\":\"timestamp\",\"rightTimestamp\":" + now + "}");
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		TOKENS.put(token, a.id);
		reply(ex, 200, "{\"token\":\"" + token + "\"}");
	}

	private static void activityInfo(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		Activity a = ACTIVITIES.get(q.get("activityId"));
		if (a == null || !a.id.equals(TOKENS.get(q.get("token")))) {
			reply(ex, 400, "{\"errMsg\":\"bad token\"}");
			return;
		}
		long now = System.currentTimeMillis();
		StringBuilder lives = new StringBuilder();
		for (int i = 0; i < a.streams.size(); i++) {
			String s = a.streams.get(i);
			lives.append(i == 0 ? "" : ",").append("{\"machine\":").append(i + 1).append(",\"liveId\":\"").append(a.id).append('-').append(i + 1)
					.append("\",\"status\":0,\"streamId\":\"").append(s).append("\",\"pushUrl\":\"").append(rtmpBase()).append(s).append("\"}");
		}
		reply(ex, 200, "{\"activityId\":\"" + a.id + "\",\"activityName\":\"" + a.name + "\",\"liveNum\":\"" + a.streams.size()
				+ "\",\"startTime\":" + a.startTime / 1000 + ",\"endTime\":" + a.endTime / 1000 + ",\"needRecord\":0,\"activityState\":"
				+ (now < a.startTime ? 0 : now < a.endTime ? 1 : 2) + ",\"lives\":[" + lives + "]}");
	}

	private static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	private static void reply(HttpExchange ex, int status, String json) throws IOException {
		byte[] b = json.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}
}
