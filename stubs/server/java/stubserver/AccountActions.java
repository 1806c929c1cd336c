// Part of the backend replacement: the account's actions (login, register, password reset, profile,
// logout, feedback, update check, my info, uploads). Seed: stubserver/users.json (passwords are
// stored as the md5 hex the app sends at login).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AccountActions {

	static Map<String, Object> users;
	/** Every uploaded file: {userid, type, contentid, number, imagepath}. */
	static final List<Map<String, Object>> UPLOADS = new ArrayList<Map<String, Object>>();
	/** Every feedback: {userid, content, datetime}. */
	public static final List<Map<String, Object>> FEEDBACKS = new ArrayList<Map<String, Object>>();
	/**
	 * The last sms code sent to each phone (getsmscode) and the last reset code (getcaptcha): what
	 * the phone would receive.
	 */
	public static final Map<String, String> SMS_CODES = new HashMap<String, String>();
	public static final Map<String, String> CAPTCHAS = new HashMap<String, String>();
	/** Users logged in (userlogin) and not logged out since. */
	static final Set<String> ONLINE = new HashSet<String>();
	/** The newest app version; checkupdate hands out its apk, served under /apk/. */
	static final String LATEST_VERSION = "1.1";
	private static final Random RANDOM = new Random();

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> all() {
		return (List<Map<String, Object>>) users.get("users");
	}

	/** The user with this id, or null. */
	public static Map<String, Object> user(String userId) {
		for (Map<String, Object> u : all())
			if (u.get("userid").equals(userId))
				return u;
		return null;
	}

	/** The profile fields the app keeps as its UserInfo; sign URL-encoded (the mine and profile screens decode it). */
	static Map<String, Object> userResult(Map<String, Object> u) {
		Map<String, Object> m = StubServer.map();
		for (String k : new String[] { "userid", "username", "email", "name", "nickname", "mobile", "point",
				"gender", "level", "address", "sign", "headphoto", "role" })
			m.put(k, u.get(k));
		m.put("sign", StubServer.encode(u.get("sign")));
		return m;
	}

	static Map<String, Object> userByName(String username) {
		for (Map<String, Object> u : all())
			if (u.get("username").equals(username))
				return u;
		return null;
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String newCode() {
		return String.format("%06d", RANDOM.nextInt(1000000));
	}

	/** A phone number as the app checks it: 11 digits starting with 1. */
	static String needPhone(StubServer.Request r) {
		String phone = r.param("username");
		if (phone == null || !phone.matches("1\\d{10}"))
			throw new StubServer.Fail("请输入正确的手机号码");
		return phone;
	}

	/** Refuses a request whose smscode is not the last code sent to this phone. */
	static void checkSmsCode(StubServer.Request r, String phone) {
		String code = SMS_CODES.get(phone);
		if (code == null || !code.equals(r.param("smscode")))
			throw new StubServer.Fail("验证码错误");
	}

	/** The new version's apk (an apk is a zip archive): built once from the version name. */
	static byte[] apk() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
		zip.write(("Manifest-Version: 1.0\nVersion-Name: " + LATEST_VERSION + "\n").getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	/** The pictures uploaded for one content (upfilelist's type and contentid), in "number" order, as {imagepath}. */
	static List<Object> uploadedImages(String type, Object contentId) {
		List<Map<String, Object>> ups = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : UPLOADS)
			if (type.equals(u.get("type")) && contentId.equals(u.get("contentid")))
				ups.add(u);
		Collections.sort(ups, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(MatchActions.number(a.get("number")), MatchActions.number(b.get("number")));
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> u : ups)
			out.add(StubServer.map("imagepath", u.get("imagepath")));
		return out;
	}

	@SuppressWarnings("unchecked")
	static List<String> ids(Map<String, Object> u, String key) {
		return (List<String>) u.get(key);
	}

	static void register() {
		users = StubServer.seed("users");

		// username + md5 password -> result{profile}.
		StubServer.action("userlogin", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				for (Map<String, Object> u : all())
					if (u.get("username").equals(r.param("username"))
							&& ((String) u.get("password")).equalsIgnoreCase(r.param("password", ""))) {
						ONLINE.add((String) u.get("userid"));
						return StubServer.map("msg", "登录成功", "result", userResult(u));
					}
				throw new StubServer.Fail("用户名或密码错误");
			}
		});

		// Counters of what the user follows, the followed products, and the user's shop state.
		StubServer.action("getmyinfo", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> u = user(r.needUser());
				List<Object> products = new ArrayList<Object>();
				for (String id : ids(u, "followproducts")) {
					Map<String, Object> p = ShopActions.product(id);
					if (p != null)
						products.add(StubServer.map("id", id, "name", p.get("name"), "price", p.get("price"),
								"imagepath", p.get("imagepath")));
				}
				return StubServer.map("procount", String.valueOf(products.size()),
						"shopcount", String.valueOf(ids(u, "followshops").size()),
						"memberCount", String.valueOf(ids(u, "followmembers").size()),
						"liveCount", String.valueOf(ids(u, "followlives").size()),
						"productlist", products, "status", u.get("shopstatus"), "shopid", u.get("shopid"),
						"alert", u.get("alert"));
			}
		});

		// The user's anchorman record with the member's public profile; no "anchorman" key if none.
		StubServer.action("getAnchormanInfo", new StubServer.Action() {
			@SuppressWarnings("unchecked")
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> u = user(r.needUser());
				Map<String, Object> a = (Map<String, Object>) u.get("anchorman");
				if (a == null)
					return null;
				Map<String, Object> anchorman = StubServer.map();
				anchorman.putAll(a);
				anchorman.put("member", StubServer.map("id", u.get("userid"), "nickname", u.get("nickname"),
						"headphoto", u.get("headphoto"), "level", Integer.valueOf((String) u.get("level")),
						"sign", u.get("sign")));
				return StubServer.map("anchorman", anchorman);
			}
		});

		// Stores uploaded pictures (type says what for; type 1 is the user's head photo) and
		// answers their urls in imagelist.
		StubServer.action("upfilelist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				if (r.files().isEmpty())
					throw new StubServer.Fail("没有上传文件");
				List<Object> images = new ArrayList<Object>();
				for (StubServer.Upload f : r.files()) {
					UPLOADS.add(StubServer.map("userid", userId, "type", r.param("type"), "contentid",
							r.param("contentid"), "number", r.param("number"), "imagepath", f.url));
					images.add(StubServer.map("imagepath", f.url));
					if ("1".equals(r.param("type")))
						user(userId).put("headphoto", f.url);
				}
				return StubServer.map("msg", "上传成功", "imagelist", images);
			}
		});

		// A new code for the phone each time, kept to check the registration.
		StubServer.action("getsmscode", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String phone = needPhone(r);
				String code = newCode();
				SMS_CODES.put(phone, code);
				return StubServer.map("msg", "验证码已发送", "result", StubServer.map("smscode", code));
			}
		});

		// username, password (as typed), smscode (from getsmscode for this phone) -> a new user.
		StubServer.action("userregister", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String phone = needPhone(r);
				String password = r.param("password");
				if (password == null)
					throw new StubServer.Fail("请输入密码");
				checkSmsCode(r, phone);
				if (userByName(phone) != null)
					throw new StubServer.Fail("该手机号已注册");
				SMS_CODES.remove(phone);
				int id = 0;
				for (Map<String, Object> u : all())
					id = Math.max(id, Integer.parseInt((String) u.get("userid")));
				Map<String, Object> u = StubServer.map("userid", String.valueOf(id + 1), "username", phone,
						"password", md5(password), "email", "", "name", "", "nickname", phone, "mobile", phone,
						"point", "0", "gender", "0", "level", "1", "address", "", "sign", "", "headphoto", "",
						"role", "0", "followproducts", new ArrayList<Object>(), "followshops",
						new ArrayList<Object>(), "followmembers", new ArrayList<Object>(), "followlives",
						new ArrayList<Object>(), "shopstatus", "0", "shopid", "", "alert", "",
						"deviceid", r.param("deviceid"));
				all().add(u);
				return StubServer.map("msg", "注册成功");
			}
		});

		// A reset code for a registered phone, with the user's id.
		StubServer.action("getcaptcha", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> u = userByName(needPhone(r));
				if (u == null)
					throw new StubServer.Fail("该手机号未注册");
				String code = newCode();
				CAPTCHAS.put((String) u.get("username"), code);
				return StubServer.map("msg", "验证码已发送", "captcha", code, "userid", u.get("userid"));
			}
		});

		// userid + username of one user, captcha from getcaptcha, new password (as typed).
		StubServer.action("updatepassword", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> u = user(r.param("userid", ""));
				if (u == null || !u.get("username").equals(r.param("username")))
					throw new StubServer.Fail("用户不存在");
				String code = CAPTCHAS.get(r.param("username"));
				if (code == null || !code.equals(r.param("captcha")))
					throw new StubServer.Fail("验证码错误");
				if (r.param("password") == null)
					throw new StubServer.Fail("请输入密码");
				CAPTCHAS.remove(r.param("username"));
				u.put("password", md5(r.param("password")));
				return StubServer.map("msg", "密码修改成功");
			}
		});

		// One or more of nickname, gender, address, sign -> result{profile}.
		StubServer.action("userupdate", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> u = user(r.needUser());
				boolean changed = false;
				for (String k : new String[] { "nickname", "gender", "address", "sign" }) {
					if (r.param(k) != null) {
						u.put(k, r.param(k));
						changed = true;
					}
				}
				if (!changed)
					throw new StubServer.Fail("内容不能为空");
				return StubServer.map("msg", "修改成功", "result", userResult(u));
			}
		});

		StubServer.action("userlogout", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				if (!ONLINE.remove(r.needUser()))
					throw new StubServer.Fail("您还没有登录");
				return StubServer.map("msg", "退出成功");
			}
		});

		StubServer.action("addfeedback", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				if (r.param("content") == null)
					throw new StubServer.Fail("内容不能为空");
				FEEDBACKS.add(StubServer.map("userid", userId, "content", r.param("content"), "datetime",
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
				return StubServer.map("msg", "感谢您的反馈");
			}
		});

		// The newest version and the url of its apk on this server.
		StubServer.action("checkupdate", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				return StubServer.map("result", StubServer.map("vercode", LATEST_VERSION, "apkurl",
						StubServer.base() + "/apk/sports-" + LATEST_VERSION + ".apk"));
			}
		});
		StubServer.path("/apk/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				boolean found = ex.getRequestURI().getPath().equals("/apk/sports-" + LATEST_VERSION + ".apk");
				byte[] data = found ? apk() : "not found".getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type",
						found ? "application/vnd.android.package-archive" : "text/plain");
				ex.sendResponseHeaders(found ? 200 : 404, data.length);
				OutputStream out = ex.getResponseBody();
				out.write(data);
				out.close();
			}
		});
	}
}
