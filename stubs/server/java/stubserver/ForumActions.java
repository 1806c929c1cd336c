// Part of the backend replacement: the forum's actions (forums, circles, topics, replies). Seed:
// stubserver/forum.json.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForumActions {

	static Map<String, Object> forum;
	/** userid -> ids of the forums the user follows, in order. */
	static final Map<String, List<String>> MY_FORUMS = new HashMap<String, List<String>>();
	/** userid -> (circleid -> days signed) for the circles the user joined. */
	static final Map<String, Map<String, Integer>> JOINED = new HashMap<String, Map<String, Integer>>();
	/** "userid:circleid:yyyyMMdd" for each sign-in. */
	static final Set<String> SIGNED = new HashSet<String>();
	/** "userid:topicid" for each reward given. */
	static final Set<String> REWARDED = new HashSet<String>();
	/** Every report: {userid, topicid, type}. */
	static final List<Map<String, Object>> REPORTS = new ArrayList<Map<String, Object>>();
	private static int lastId;

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) forum.get(key);
	}

	static Map<String, Integer> joined(String userId) {
		Map<String, Integer> m = JOINED.get(userId);
		if (m == null)
			JOINED.put(userId, m = new LinkedHashMap<String, Integer>());
		return m;
	}

	static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** A circle as CircleListInfo, seen by this user (null for a guest). */
	static Map<String, Object> circleInfo(Map<String, Object> c, String userId) {
		Integer signday = userId == null ? null : joined(userId).get(c.get("id"));
		String forumName = null;
		for (Map<String, Object> f : list("forums"))
			if (f.get("id").equals(c.get("forumId")))
				forumName = (String) f.get("title");
		return StubServer.map("id", c.get("id"), "imagepath", c.get("imagepath"), "title", c.get("title"),
				"content", c.get("content"), "heat", c.get("heat"),
				"status", signday == null ? null : SIGNED.contains(userId + ":" + c.get("id") + ":" + today()) ? "1" : "0",
				"signday", String.valueOf(signday == null ? 0 : signday), "isjoin", signday == null ? "0" : "1",
				"forumId", c.get("forumId"), "forumName", forumName);
	}

	static Map<String, Object> find(String key, String id) {
		for (Map<String, Object> m : list(key))
			if (m.get("id").equals(id) && m.get("deleted") == null)
				return m;
		return null;
	}

	static Map<String, Object> need(String key, String id, String what) {
		Map<String, Object> m = find(key, id);
		if (m == null)
			throw new StubServer.Fail(what + "不存在");
		return m;
	}

	static String nextId() {
		return String.valueOf(++lastId);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static String need(StubServer.Request r, String name, String what) {
		String v = r.param(name);
		if (v == null || v.trim().isEmpty())
			throw new StubServer.Fail(what + "不能为空");
		return v;
	}

	/** The author fields of a topic or reply row. */
	static Map<String, Object> author(String userId) {
		Map<String, Object> u = AccountActions.user(userId);
		return StubServer.map("userid", userId, "nickname", u.get("nickname"), "headphoto", u.get("headphoto"),
				"level", u.get("level"), "gender", u.get("gender"));
	}

	/** The rows of key whose field equals value, not deleted, in stored order. */
	static List<Map<String, Object>> where(String key, String field, Object value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : list(key))
			if (m.get("deleted") == null && (value == null || value.equals(m.get(field))))
				out.add(m);
		return out;
	}

	/**
	 * A topic as the lists show it: author, counts and pictures (seeded ones, then uploads of type 2); title and
	 * content URL-encoded, as the topic screens decode them (so do the reply screens, a reply's content).
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> topicInfo(Map<String, Object> t) {
		Map<String, Object> m = author((String) t.get("userid"));
		List<Object> images = new ArrayList<Object>();
		for (Object path : (List<Object>) t.get("images"))
			images.add(StubServer.map("imagepath", path));
		images.addAll(AccountActions.uploadedImages("2", t.get("id")));
		for (String k : new String[] { "id", "area", "title", "content", "datetime", "isrecommend", "isessence", "istop" })
			m.put(k, k.equals("title") || k.equals("content") ? StubServer.encode(t.get(k)) : t.get(k));
		m.put("replycount", String.valueOf(where("replies", "topicid", t.get("id")).size()));
		m.put("imgcount", String.valueOf(images.size()));
		m.put("images", images);
		return m;
	}

	static List<Object> topicInfos(List<Map<String, Object>> topics) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> t : topics)
			out.add(topicInfo(t));
		return out;
	}

	/** Newest first. */
	static List<Map<String, Object>> newest(List<Map<String, Object>> topics) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(topics);
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Integer.parseInt((String) b.get("id")) - Integer.parseInt((String) a.get("id"));
			}
		});
		return out;
	}

	/** The topic's last activity: its newest reply, else its creation. */
	static String active(Map<String, Object> t) {
		String at = (String) t.get("datetime");
		for (Map<String, Object> r : where("replies", "topicid", t.get("id")))
			if (((String) r.get("datetime")).compareTo(at) > 0)
				at = (String) r.get("datetime");
		return at;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> replyInfo(Map<String, Object> r) {
		Map<String, Object> m = author((String) r.get("userid"));
		m.put("id", r.get("id"));
		m.put("floor", r.get("floor"));
		m.put("datetime", r.get("datetime"));
		m.put("content", StubServer.encode(r.get("content")));
		m.put("assistcount", String.valueOf(((List<Object>) r.get("assists")).size()));
		return m;
	}

	static Map<String, Object> subReplyInfo(Map<String, Object> s) {
		return StubServer.map("id", s.get("id"), "userid", s.get("userid"), "nickname",
				AccountActions.user((String) s.get("userid")).get("nickname"), "content", StubServer.encode(s.get("content")));
	}

	/** Fails unless the row was written by this user. */
	static void own(Map<String, Object> row, String userId) {
		if (!userId.equals(row.get("userid")))
			throw new StubServer.Fail("只能删除自己发布的内容");
	}

	@SuppressWarnings("unchecked")
	static void register() {
		forum = StubServer.seed("forum");
		for (Map.Entry<String, Object> e : ((Map<String, Object>) forum.get("myforums")).entrySet())
			MY_FORUMS.put(e.getKey(), (List<String>) e.getValue());
		for (Map.Entry<String, Object> e : ((Map<String, Object>) forum.get("joined")).entrySet())
			for (Map.Entry<String, Object> j : ((Map<String, Object>) e.getValue()).entrySet())
				joined(e.getKey()).put(j.getKey(), ((Number) j.getValue()).intValue());
		Map<Object, Integer> floors = new HashMap<Object, Integer>();
		for (String key : new String[] { "topics", "replies", "subreplies" })
			for (Map<String, Object> m : list(key)) {
				lastId = Math.max(lastId, Integer.parseInt((String) m.get("id")));
				if (key.equals("replies")) {
					Integer n = floors.get(m.get("topicid"));
					floors.put(m.get("topicid"), n = n == null ? 1 : n + 1);
					m.put("floor", n + "楼");
				}
			}

		// The forum home: the user's forums (all of them for a guest or a user who chose none) for
		// the tabbed screen, and banner ads, joined circles and recommended circles for the older one.
		StubServer.action("getforumlist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.userId();
				List<String> mine = userId == null ? null : MY_FORUMS.get(userId);
				List<Object> forums = new ArrayList<Object>();
				for (Map<String, Object> f : list("forums"))
					if (mine == null)
						forums.add(StubServer.map("forum_type", 0, "id", f.get("id"), "title", f.get("title")));
				for (String id : mine == null ? new ArrayList<String>() : mine)
					for (Map<String, Object> f : list("forums"))
						if (f.get("id").equals(id))
							forums.add(StubServer.map("forum_type", 0, "id", id, "title", f.get("title")));
				List<Object> myCircles = new ArrayList<Object>();
				List<Object> recommend = new ArrayList<Object>();
				for (Map<String, Object> c : list("circles")) {
					boolean isJoined = userId != null && joined(userId).containsKey(c.get("id"));
					if (isJoined)
						myCircles.add(circleInfo(c, userId));
					else if (Boolean.TRUE.equals(c.get("recommend")))
						recommend.add(circleInfo(c, userId));
				}
				return StubServer.map("myForumList", forums, "adlist", forum.get("adlist"),
						"mycirclelist", myCircles, "recommendlist", recommend);
			}
		});

		// Topics of one forum's circles, recommended ones first, and the user's circles in that forum.
		StubServer.action("getSuggestedTopics", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String forumId = r.param("forumId");
				List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> others = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> t : newest(where("topics", null, null)))
					if (forumId == null || forumId.equals(find("circles", (String) t.get("circleid")).get("forumId")))
						("1".equals(t.get("isrecommend")) ? topics : others).add(t);
				topics.addAll(others);
				List<Object> mine = new ArrayList<Object>();
				String userId = r.userId();
				for (Map<String, Object> c : list("circles"))
					if (userId != null && joined(userId).containsKey(c.get("id"))
							&& (forumId == null || forumId.equals(c.get("forumId"))))
						mine.add(circleInfo(c, userId));
				return StubServer.map("topicList", topicInfos(topics), "myCircleList", mine);
			}
		});

		// Every forum with its circles, as the user sees them.
		StubServer.action("getallcirclelist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<Object> forums = new ArrayList<Object>();
				for (Map<String, Object> f : list("forums")) {
					List<Object> circles = new ArrayList<Object>();
					for (Map<String, Object> c : where("circles", "forumId", f.get("id")))
						circles.add(circleInfo(c, r.userId()));
					forums.add(StubServer.map("id", f.get("id"), "title", f.get("title"), "imagepath",
							f.get("imagepath"), "circlelist", circles));
				}
				return StubServer.map("forumlist", forums);
			}
		});

		// The forums and their circles to post in.
		StubServer.action("getAllCategory", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<Object> forums = new ArrayList<Object>();
				for (Map<String, Object> f : list("forums")) {
					List<Object> circles = new ArrayList<Object>();
					for (Map<String, Object> c : where("circles", "forumId", f.get("id")))
						circles.add(StubServer.map("id", c.get("id"), "title", c.get("title")));
					forums.add(StubServer.map("id", f.get("id"), "title", f.get("title"), "circles", circles));
				}
				return StubServer.map("forumList", forums);
			}
		});

		// The user's forums, in the order given ("12,5,9,"); unknown ids are left out.
		StubServer.action("followForum", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<String> ids = new ArrayList<String>();
				for (String id : r.param("forumIds", "").split(","))
					if (find("forums", id) != null && !ids.contains(id))
						ids.add(id);
				MY_FORUMS.put(r.needUser(), ids);
				return StubServer.map("msg", "保存成功");
			}
		});

		// Join (type 1) or leave (type 0) a circle.
		StubServer.action("importcircle", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				Map<String, Object> c = need("circles", r.param("circleid"), "圈子");
				boolean join = "1".equals(r.param("type"));
				if (join == joined(userId).containsKey(c.get("id")))
					throw new StubServer.Fail(join ? "您已加入该圈子" : "您还没有加入该圈子");
				if (join)
					joined(userId).put((String) c.get("id"), 0);
				else
					joined(userId).remove(c.get("id"));
				return StubServer.map("msg", join ? "加入成功" : "已退出圈子");
			}
		});

		// Today's sign-in to a joined circle; answers the days signed so far.
		StubServer.action("signcircle", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				String id = (String) need("circles", r.param("circleid"), "圈子").get("id");
				Integer days = joined(userId).get(id);
				if (days == null)
					throw new StubServer.Fail("请先加入圈子");
				if (!SIGNED.add(userId + ":" + id + ":" + today()))
					throw new StubServer.Fail("今日已签到");
				joined(userId).put(id, days + 1);
				return StubServer.map("msg", "签到成功", "signday", "已连续签到" + (days + 1) + "天");
			}
		});

		// A circle with its pinned topics.
		StubServer.action("getcircleinfo", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> c = circleInfo(need("circles", r.param("circleid"), "圈子"), r.userId());
				List<Map<String, Object>> top = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> t : where("topics", "circleid", c.get("id")))
					if ("1".equals(t.get("istop")))
						top.add(t);
				c.put("topiclist", topicInfos(top));
				return StubServer.map("circle", c);
			}
		});

		// A circle's topics by type: 0 all (last active first), 1 new (newest first), 2 essence. The
		// circle page reads "topiclist", the circle's own topic page "topicList": both are sent.
		StubServer.action("gettopiclist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<Map<String, Object>> topics = newest(where("topics", "circleid", need("circles",
						r.param("circleid"), "圈子").get("id")));
				String type = r.param("type", "0");
				if ("0".equals(type))
					Collections.sort(topics, new Comparator<Map<String, Object>>() {
						@Override
						public int compare(Map<String, Object> a, Map<String, Object> b) {
							return active(b).compareTo(active(a));
						}
					});
				else if ("2".equals(type))
					for (Iterator<Map<String, Object>> i = topics.iterator(); i.hasNext();)
						if (!"1".equals(i.next().get("isessence")))
							i.remove();
				List<Object> page = topicInfos(ShopActions.page(topics, r));
				return StubServer.map("topiclist", page, "topicList", page);
			}
		});

		// A user's topics (the profile owner is "userid"), newest first.
		StubServer.action("getmytopiclist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<Map<String, Object>> topics = newest(where("topics", "userid", r.param("userid", "")));
				return StubServer.map("totalcount", topics.size(), "topiclist", topicInfos(ShopActions.page(topics, r)));
			}
		});

		// A new topic in a circle; its pictures follow through upfilelist (type 2, contentid = id).
		StubServer.action("addtopic", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				Map<String, Object> c = need("circles", r.param("circleid"), "圈子");
				Map<String, Object> t = StubServer.map("id", nextId(), "circleid", c.get("id"), "userid", userId,
						"title", need(r, "title", "标题"), "content", need(r, "content", "内容"),
						"area", r.param("area", "其他"), "datetime", now(), "isrecommend", "0", "isessence", "0",
						"istop", "0", "images", new ArrayList<Object>());
				list("topics").add(t);
				return StubServer.map("msg", "发布成功", "result", StubServer.map("id", t.get("id")));
			}
		});

		// A topic with what this user did to it: rewarded ("status" "1"), follows the author.
		StubServer.action("gettopicinfo", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.userId();
				Map<String, Object> t = topicInfo(need("topics", r.param("topicid"), "帖子"));
				t.put("shareurl", StubServer.base() + "/topic/" + t.get("id"));
				t.put("status", REWARDED.contains(userId + ":" + t.get("id")) ? "1" : "0");
				t.put("followAuthor", userId != null
						&& AccountActions.ids(AccountActions.user(userId), "followmembers").contains(t.get("userid")) ? 1 : 0);
				return StubServer.map("topic", t);
			}
		});

		// One reward per user and topic, not to oneself.
		StubServer.action("rewardhost", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				Map<String, Object> t = need("topics", r.param("topicid"), "帖子");
				if (userId.equals(t.get("userid")))
					throw new StubServer.Fail("不能打赏自己的帖子");
				if (!REWARDED.add(userId + ":" + t.get("id")))
					throw new StubServer.Fail("您已打赏过");
				return StubServer.map("msg", "打赏成功");
			}
		});

		// Follows or unfollows a member; "status" "1" now followed, "0" not.
		StubServer.action("followMember", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				String memberId = r.param("memberId", "");
				if (AccountActions.user(memberId) == null || memberId.equals(userId))
					throw new StubServer.Fail("不能关注该用户");
				List<String> follows = AccountActions.ids(AccountActions.user(userId), "followmembers");
				boolean now = StubServer.toggle(follows, memberId);
				return StubServer.map("msg", now ? "关注成功" : "已取消关注", "status", now ? "1" : "0");
			}
		});

		// A topic's replies, oldest first, each with its newest sub-reply as "replyinfo".
		StubServer.action("getreplylist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<Object> out = new ArrayList<Object>();
				for (Map<String, Object> reply : ShopActions.page(where("replies", "topicid",
						need("topics", r.param("topicid"), "帖子").get("id")), r)) {
					Map<String, Object> m = replyInfo(reply);
					List<Map<String, Object>> subs = where("subreplies", "replyid", reply.get("id"));
					if (!subs.isEmpty())
						m.put("replyinfo", subReplyInfo(subs.get(subs.size() - 1)));
					out.add(m);
				}
				return StubServer.map("replylist", out);
			}
		});

		StubServer.action("replytopic", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				Map<String, Object> t = need("topics", r.param("topicid"), "帖子");
				String content = need(r, "content", "回复内容");
				int floor = 0;
				for (Map<String, Object> m : list("replies"))
					if (t.get("id").equals(m.get("topicid")))
						floor++;
				list("replies").add(StubServer.map("id", nextId(), "topicid", t.get("id"), "userid", userId,
						"content", content, "datetime", now(), "assists", new ArrayList<Object>(),
						"floor", (floor + 1) + "楼"));
				return StubServer.map("msg", "回复成功");
			}
		});

		StubServer.action("getreplyinfo", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				return StubServer.map("reply", replyInfo(need("replies", r.param("replyid"), "回复")));
			}
		});

		StubServer.action("getreplytoreplylist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<Object> out = new ArrayList<Object>();
				for (Map<String, Object> s : ShopActions.page(where("subreplies", "replyid",
						need("replies", r.param("replyid"), "回复").get("id")), r))
					out.add(subReplyInfo(s));
				return StubServer.map("replyinfo", out);
			}
		});

		// A reply to a reply; answers the new one as "result".
		StubServer.action("replytoreply", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				Map<String, Object> reply = need("replies", r.param("replyid"), "回复");
				Map<String, Object> s = StubServer.map("id", nextId(), "replyid", reply.get("id"), "userid", userId,
						"content", need(r, "content", "回复内容"));
				list("subreplies").add(s);
				return StubServer.map("msg", "回复成功", "result", subReplyInfo(s));
			}
		});

		// Likes a reply, or takes the like back; "status" "1" liked now, "0" not.
		StubServer.action("assistreply", new StubServer.Action() {
			@SuppressWarnings("unchecked")
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				List<Object> assists = (List<Object>) need("replies", r.param("replyid"), "回复").get("assists");
				boolean now = StubServer.toggle(assists, userId);
				return StubServer.map("msg", now ? "点赞成功" : "已取消点赞", "status", now ? "1" : "0");
			}
		});

		StubServer.action("reporttopic", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				Map<String, Object> t = need("topics", r.param("topicid"), "帖子");
				int type = r.intParam("type", -1);
				if (type < 0 || type > 4)
					throw new StubServer.Fail("请选择举报原因");
				REPORTS.add(StubServer.map("userid", userId, "topicid", t.get("id"), "type", String.valueOf(type)));
				return StubServer.map("msg", "举报成功，我们会尽快处理");
			}
		});

		StubServer.action("deletetopic", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> t = need("topics", r.param("topicid"), "帖子");
				own(t, r.needUser());
				t.put("deleted", "1");
				return StubServer.map("msg", "删除成功");
			}
		});

		StubServer.action("deletereply", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> reply = need("replies", r.param("replyid"), "回复");
				own(reply, r.needUser());
				reply.put("deleted", "1");
				return StubServer.map("msg", "删除成功");
			}
		});
	}
}
