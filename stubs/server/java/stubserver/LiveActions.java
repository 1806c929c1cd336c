// Part of the backend replacement: live rooms (categories, rooms per anchor with status, play url
// and chat room id, start/stop, follows, rewards recorded as unpaid orders, tips, invite codes).
// Seed: stubserver/live.json ("users" are added to the account users, "hosts" are anchors that
// only appear as room owners; a room's play url is the RTMP base + its stream name).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LiveActions {

	/** Where seeded rooms play from: the local RTMP server (system property "stub.rtmp"). */
	static final String RTMP = System.getProperty("stub.rtmp", "rtmp://127.0.0.1:1935/live");

	static Map<String, Object> seed;
	/** Every reward: {orderno, userid, anchormanId, amount, payMethod, paid}. */
	public static final List<Map<String, Object>> TIPS = new ArrayList<Map<String, Object>>();
	/** userid -> invite code. */
	static final Map<String, String> INVITES = new HashMap<String, String>();
	private static int lastLiveId;
	private static int lastOrder;
	private static final Random RANDOM = new Random();

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) seed.get(key);
	}

	/** The room with this id, or null. */
	public static Map<String, Object> live(String id) {
		for (Map<String, Object> l : list("lives"))
			if (l.get("id").equals(id))
				return l;
		return null;
	}

	/** The room of this anchor user, or null. */
	static Map<String, Object> liveOf(String userId) {
		for (Map<String, Object> l : list("lives"))
			if (l.get("userid").equals(userId))
				return l;
		return null;
	}

	static Map<String, Object> category(String id) {
		for (Map<String, Object> c : list("categories"))
			if (c.get("id").equals(id))
				return c;
		return null;
	}

	/** An app user or a seeded host. */
	static Map<String, Object> person(String userId) {
		Map<String, Object> u = AccountActions.user(userId);
		if (u != null)
			return u;
		for (Map<String, Object> h : list("hosts"))
			if (h.get("userid").equals(userId))
				return h;
		return null;
	}

	static Map<String, Object> member(Map<String, Object> p) {
		return StubServer.map("id", p.get("userid"), "nickname", p.get("nickname"), "headphoto",
				p.get("headphoto"), "level", Integer.valueOf((String) p.get("level")), "sign", p.get("sign"));
	}

	/** The anchorman record of a user with the member's public profile, or null. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> anchorman(String userId) {
		Map<String, Object> p = person(userId);
		if (p == null || p.get("anchorman") == null)
			return null;
		Map<String, Object> a = StubServer.map();
		a.putAll((Map<String, Object>) p.get("anchorman"));
		a.put("member", member(p));
		return a;
	}

	static String anchormanOwner(String anchormanId) {
		for (Map<String, Object> l : list("lives")) {
			Map<String, Object> a = anchorman((String) l.get("userid"));
			if (a != null && a.get("id").equals(anchormanId))
				return (String) l.get("userid");
		}
		return null;
	}

	/** A room as the app reads it (LiveBean); the cover is the last picture uploaded for it. */
	public static Map<String, Object> liveJson(Map<String, Object> l) {
		String cover = (String) l.get("cover");
		for (Map<String, Object> up : AccountActions.UPLOADS)
			if ("9".equals(up.get("type")) && l.get("id").equals(up.get("contentid")))
				cover = (String) up.get("imagepath");
		return StubServer.map("id", l.get("id"), "status", l.get("status"), "cover", cover, "title",
				l.get("title"), "content", l.get("content"), "playUrl", l.get("playUrl"), "chatRoom",
				l.get("chatRoom"), "looks", l.get("looks"), "category", category((String) l.get("categoryId")));
	}

	/** The user's room, or a failure reply. */
	static Map<String, Object> ownRoom(StubServer.Request r) {
		Map<String, Object> l = r.param("liveId") == null ? liveOf(r.needUser()) : live(r.param("liveId"));
		if (l == null)
			throw new StubServer.Fail("直播间不存在");
		if (!l.get("userid").equals(r.needUser()))
			throw new StubServer.Fail("不是您的直播间");
		return l;
	}

	/** Category, title and description of a create or edit (title and description come URL-encoded). */
	static void fill(Map<String, Object> l, StubServer.Request r) {
		if (category(r.param("categoryId", "")) == null)
			throw new StubServer.Fail("请选择直播分类");
		String title = StubServer.decode(r.param("title", "")).trim();
		String content = StubServer.decode(r.param("content", "")).trim();
		if (title.length() < 4)
			throw new StubServer.Fail("标题不能少于4个字");
		if (content.isEmpty())
			throw new StubServer.Fail("描述不能为空");
		l.put("categoryId", r.param("categoryId"));
		l.put("title", title);
		l.put("content", content);
	}

	@SuppressWarnings("unchecked")
	static void register() {
		seed = StubServer.seed("live");
		AccountActions.all().addAll(list("users"));
		for (Map<String, Object> l : list("lives")) {
			l.put("playUrl", RTMP + "/" + l.get("stream"));
			l.put("chatRoom", "liveroom" + l.get("id"));
			l.put("cover", StubServer.base() + "/img/live" + l.get("id") + ".png");
			lastLiveId = Math.max(lastLiveId, Integer.parseInt((String) l.get("id")));
		}
		for (Map<String, Object> t : list("tips")) {
			t.put("orderno", "T" + (++lastOrder));
			TIPS.add(t);
		}

		StubServer.action("getLiveCategoryList", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				return StubServer.map("liveCategoryList", list("categories"));
			}
		});

		// Rooms on air first, then the newest; optionally of one category; pageNumber from 1.
		StubServer.action("getLiveList", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<Map<String, Object>> rooms = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> l : list("lives"))
					if (r.param("categoryId") == null || r.param("categoryId").equals(l.get("categoryId")))
						rooms.add(l);
				Collections.sort(rooms, new Comparator<Map<String, Object>>() {
					@Override
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						int s = ((Number) a.get("status")).intValue() - ((Number) b.get("status")).intValue();
						return s != 0 ? s : Integer.parseInt((String) b.get("id")) - Integer.parseInt((String) a.get("id"));
					}
				});
				int size = Math.max(1, r.intParam("pageSize", 15));
				int from = (Math.max(1, r.intParam("pageNumber", 1)) - 1) * size;
				List<Object> page = new ArrayList<Object>();
				for (int i = from; i < rooms.size() && i < from + size; i++)
					page.add(liveJson(rooms.get(i)));
				return StubServer.map("liveList", page);
			}
		});

		// With liveId: that room, its anchorman and whether the user follows it (a view counts as a
		// look). Without: the user's own room, and no "live" key when the user has none.
		StubServer.action("getLiveDetail", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				if (r.param("liveId") == null) {
					Map<String, Object> l = liveOf(r.needUser());
					return l == null ? null : StubServer.map("live", liveJson(l));
				}
				Map<String, Object> l = live(r.param("liveId"));
				if (l == null)
					throw new StubServer.Fail("直播间不存在");
				String userId = r.userId();
				if (!l.get("userid").equals(userId))
					l.put("looks", String.valueOf(Integer.parseInt((String) l.get("looks")) + 1));
				boolean follows = userId != null
						&& AccountActions.ids(AccountActions.user(userId), "followlives").contains(l.get("id"));
				return StubServer.map("live", liveJson(l), "anchorman", anchorman((String) l.get("userid")),
						"followLive", follows ? 1 : 0);
			}
		});

		// An approved anchorman opens his one room; it is off air until startLive.
		StubServer.action("createLive", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				Map<String, Object> a = anchorman(userId);
				if (a == null || ((Number) a.get("status")).intValue() != 1)
					throw new StubServer.Fail("您还不是主播");
				if (liveOf(userId) != null)
					throw new StubServer.Fail("您已经创建过直播间");
				String id = String.valueOf(++lastLiveId);
				Map<String, Object> l = StubServer.map("id", id, "userid", userId, "status", 1L, "looks", "0",
						"playUrl", r.param("playUrl", ""), "chatRoom", "liveroom" + id, "cover", "");
				fill(l, r);
				list("lives").add(l);
				return StubServer.map("msg", "创建成功", "contentId", id);
			}
		});

		// Edits the user's room (the request names no room).
		StubServer.action("editLive", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				fill(ownRoom(r), r);
				return StubServer.map("msg", "修改成功");
			}
		});

		StubServer.action("startLive", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> l = ownRoom(r);
				if (r.param("playUrl") == null)
					throw new StubServer.Fail("没有播放地址");
				l.put("status", 0L);
				l.put("playUrl", r.param("playUrl"));
				return StubServer.map("msg", "直播已开始");
			}
		});

		StubServer.action("stopLive", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				ownRoom(r).put("status", 1L);
				return StubServer.map("msg", "直播已结束");
			}
		});

		// Toggles the user's follow of a room; status "1" now followed, "0" not.
		StubServer.action("followLive", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<String> follows = AccountActions.ids(AccountActions.user(r.needUser()), "followlives");
				if (live(r.param("liveId", "")) == null)
					throw new StubServer.Fail("直播间不存在");
				boolean now = StubServer.toggle(follows, r.param("liveId"));
				return StubServer.map("msg", now ? "关注成功" : "已取消关注", "status", now ? "1" : "0");
			}
		});

		// The rooms the user follows.
		StubServer.action("getFollowLives", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<Object> rooms = new ArrayList<Object>();
				for (String id : AccountActions.ids(AccountActions.user(r.needUser()), "followlives"))
					if (live(id) != null)
						rooms.add(liveJson(live(id)));
				return StubServer.map("followList", rooms);
			}
		});

		// Who rewarded the anchorman (paid rewards only), newest first.
		StubServer.action("getAnchormanTips", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<Object> tips = new ArrayList<Object>();
				for (Map<String, Object> t : TIPS)
					if (Boolean.TRUE.equals(t.get("paid")) && t.get("anchormanId").equals(r.param("anchormanId")))
						tips.add(0, StubServer.map("member", member(person((String) t.get("userid"))), "amount",
								t.get("amount")));
				return StubServer.map("tipList", tips);
			}
		});

		// A reward is an order left unpaid until the payment comes back; the reply carries what the
		// payment app needs (WeChat fields for payMethod "0", else an Alipay order string).
		StubServer.action("gratuity", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				String anchormanId = r.param("anchormanId", "");
				if (anchormanOwner(anchormanId) == null)
					throw new StubServer.Fail("主播不存在");
				double amount;
				try {
					amount = Double.parseDouble(r.param("amount", ""));
				} catch (NumberFormatException e) {
					amount = 0;
				}
				if (amount <= 0)
					throw new StubServer.Fail("请输入正确的打赏金额");
				String orderno = "T" + (++lastOrder);
				String payMethod = r.param("payMethod", "1");
				TIPS.add(StubServer.map("orderno", orderno, "userid", userId, "anchormanId", anchormanId, "amount",
						r.param("amount"), "payMethod", payMethod, "paid", Boolean.FALSE));
				String nonce = Long.toHexString(RANDOM.nextLong());
				// Here prepayid is just the order number and sign is the random nonce, and the
				// Alipay string carries no signature at all. A real WeChat Pay app request gets
				// its prepayid from WeChat's unified order call and a sign computed over these
				// fields with the merchant key. A real Alipay order string is signed by the
				// merchant.
				Map<String, Object> result = "0".equals(payMethod)
						? StubServer.map("appid", "wxlocal", "partnerid", "local", "prepayid", orderno, "package",
								"Sign=WXPay", "noncestr", nonce, "timestamp",
								String.valueOf(System.currentTimeMillis() / 1000), "sign", nonce)
						: StubServer.map("sign", "out_trade_no=" + orderno + "&subject=gratuity&total_fee=" + r.param("amount"));
				return StubServer.map("msg", "订单已生成", "orderno", orderno, "result", result);
			}
		});

		// An anchorman's invite code (made once, then kept).
		StubServer.action("inviteAnchorman", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				Map<String, Object> a = anchorman(userId);
				if (a == null || ((Number) a.get("status")).intValue() != 1)
					throw new StubServer.Fail("您还不是主播");
				String code = INVITES.get(userId);
				while (code == null || !INVITES.containsKey(userId) && INVITES.containsValue(code))
					code = AccountActions.newCode();
				INVITES.put(userId, code);
				return StubServer.map("inviteCode", code);
			}
		});
	}
}
