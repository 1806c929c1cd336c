// Part of the backend replacement: the account's actions (login, my info, uploads). Seed:
// stubserver/users.json (passwords are stored as the md5 hex the app sends).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountActions {

	static Map<String, Object> users;
	/** Every uploaded file: {userid, type, contentid, number, imagepath}. */
	static final List<Map<String, Object>> UPLOADS = new ArrayList<Map<String, Object>>();

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> all() {
		return (List<Map<String, Object>>) (Object) users.get("users");
	}

	/** The user with this id, or null. */
	public static Map<String, Object> user(String userId) {
		for (Map<String, Object> u : all())
			if (u.get("userid").equals(userId))
				return u;
		return null;
	}

	/** The profile fields the app keeps as its UserInfo. */
	static Map<String, Object> userResult(Map<String, Object> u) {
		Map<String, Object> m = StubServer.map();
		for (String k : new String[] { "userid", "username", "email", "name", "nickname", "mobile", "point",
				"gender", "level", "address", "sign", "headphoto", "role" })
			m.put(k, u.get(k));
		return m;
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
							&& ((String) u.get("password")).equalsIgnoreCase(r.param("password", "")))
						return StubServer.map("msg", "登录成功", "result", userResult(u));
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
	}
}
