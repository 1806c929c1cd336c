// Part of the backend replacement: the forum's actions (forums, circles). Seed: stubserver/forum.json.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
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

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) (Object) forum.get(key);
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

	@SuppressWarnings("unchecked")
	static void register() {
		forum = StubServer.seed("forum");
		for (Map.Entry<String, Object> e : ((Map<String, Object>) forum.get("myforums")).entrySet())
			MY_FORUMS.put(e.getKey(), (List<String>) e.getValue());
		for (Map.Entry<String, Object> e : ((Map<String, Object>) forum.get("joined")).entrySet())
			for (Map.Entry<String, Object> j : ((Map<String, Object>) e.getValue()).entrySet())
				joined(e.getKey()).put(j.getKey(), ((Number) j.getValue()).intValue());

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
	}
}
