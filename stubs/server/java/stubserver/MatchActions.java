// Part of the backend replacement: match invitations (ads, categories, lists, publishing, details),
// their comments (kept with the shop's reviews), joining by payment (kept as unpaid orders), hot cities and identity submissions.
// Seed: stubserver/matches.json. Match photos are the upfilelist uploads of type 4 (AccountActions).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MatchActions {

	static Map<String, Object> data;
	/** Payments to join a match: {orderid, userid, matchid, amount, paytype, status "0" = unpaid}. */
	public static final List<Map<String, Object>> ORDERS = new ArrayList<Map<String, Object>>();

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) data.get(key);
	}

	static Map<String, Object> find(String key, String id) {
		for (Map<String, Object> m : list(key))
			if (m.get("id").equals(id))
				return m;
		return null;
	}

	static double number(Object v) {
		try {
			return Double.parseDouble(String.valueOf(v));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Distance in km between two points on the earth. */
	static double km(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The seed pictures, then the uploaded ones (type 4) in their order. */
	@SuppressWarnings("unchecked")
	static List<Object> images(Map<String, Object> m) {
		List<Object> out = new ArrayList<Object>();
		for (Object url : (List<Object>) m.get("images"))
			out.add(StubServer.map("imagepath", url));
		out.addAll(AccountActions.uploadedImages("4", m.get("id")));
		return out;
	}

	/**
	 * A match as FightListInfo; distance only when a position was sent and the match has one. Content and
	 * address URL-encoded, as the match screens decode them.
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> matchInfo(Map<String, Object> m, Double km) {
		List<Object> images = images(m);
		Map<String, Object> cate = find("catelist", (String) m.get("cateid"));
		return StubServer.map("id", m.get("id"), "userid", m.get("userid"), "title",
				cate == null ? "" : cate.get("title"), "content", StubServer.encode(m.get("content")), "datetime",
				m.get("datetime"), "address", StubServer.encode(m.get("address")), "price", m.get("price"), "imagepath",
				images.isEmpty() ? "" : ((Map<String, Object>) images.get(0)).get("imagepath"), "distance",
				km == null ? "" : String.format("%.1fkm", km), "shareurl",
				StubServer.base() + "/share/match/" + m.get("id"), "images", images);
	}

	/** A match comment among the shop's reviews, in their shape (content URL-encoded: the comment lists decode it). */
	static void review(String matchId, String userId, String content, String datetime) {
		Map<String, Object> u = AccountActions.user(userId);
		ShopActions.REVIEWS.add(StubServer.map("contentid", matchId, "source", "1", "nickname", u.get("nickname"),
				"content", StubServer.encode(content), "datetime", datetime, "headphoto", u.get("headphoto"), "score",
				"0", "color", "", "model", "", "images", "0"));
	}

	static void register() {
		data = StubServer.seed("matches");

		StubServer.action("getmatchadlist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				return StubServer.map("adlist", data.get("adlist"));
			}
		});

		StubServer.action("getmatchcatelist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				return StubServer.map("matchcatelist", data.get("catelist"));
			}
		});

		StubServer.action("gethotcitylist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				return StubServer.map("citylist", data.get("citylist"));
			}
		});

		// type 0 hot, 1 nearby (by distance from longitude/latitude), 3 price (low first);
		// area is a city or city+district the address must contain; category a category id.
		StubServer.action("getmatchlist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				final String type = r.param("type", "0");
				String area = r.param("area"), category = r.param("category");
				final boolean located = r.param("longitude") != null && r.param("latitude") != null;
				final double lon = number(r.param("longitude")), lat = number(r.param("latitude"));
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> m : list("matches"))
					if ((area == null || ((String) m.get("address")).replace(" ", "").contains(area))
							&& (category == null || category.equals(m.get("cateid"))))
						found.add(m);
				Collections.sort(found, new Comparator<Map<String, Object>>() {
					@Override
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						if ("1".equals(type) && located)
							return Double.compare(distance(a), distance(b));
						if ("3".equals(type))
							return Double.compare(number(a.get("price")), number(b.get("price")));
						return Double.compare(number(b.get("hot")), number(a.get("hot")));
					}

					double distance(Map<String, Object> m) {
						return m.get("longitude") == null ? Double.MAX_VALUE
								: km(lon, lat, number(m.get("longitude")), number(m.get("latitude")));
					}
				});
				List<Object> page = new ArrayList<Object>();
				for (Map<String, Object> m : ShopActions.page(found, r))
					page.add(matchInfo(m, located && m.get("longitude") != null
							? km(lon, lat, number(m.get("longitude")), number(m.get("latitude"))) : null));
				return StubServer.map("matchlist", page);
			}
		});

		StubServer.action("getmatchinfo", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> m = find("matches", r.param("matchid"));
				if (m == null)
					throw new StubServer.Fail("约战不存在");
				m.put("hot", (long) number(m.get("hot")) + 1);
				return StubServer.map("match", matchInfo(m, null));
			}
		});

		// Photos follow through upfilelist (type 4, contentid = the answered matchid).
		StubServer.action("addmatch", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				if (find("catelist", r.param("cateid", "")) == null)
					throw new StubServer.Fail("请选择约战类别");
				if (r.param("address") == null || r.param("datetime") == null || r.param("content") == null)
					throw new StubServer.Fail("约战信息不完整");
				if (r.param("price") == null || !r.param("price").matches("\\d+(\\.\\d{1,2})?"))
					throw new StubServer.Fail("价格不正确");
				String id = String.valueOf(list("matches").size() + 1);
				while (find("matches", id) != null)
					id = String.valueOf(Integer.parseInt(id) + 1);
				list("matches").add(StubServer.map("id", id, "userid", userId, "cateid", r.param("cateid"),
						"content", r.param("content"), "datetime", r.param("datetime"), "address",
						r.param("address"), "price", r.param("price"), "hot", 0L, "images", new ArrayList<Object>()));
				return StubServer.map("msg", "发布成功", "matchid", id);
			}
		});

		// Joining a match: an order at the match's price, unpaid until the pay service says otherwise.
		StubServer.action("paymatch", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				Map<String, Object> m = find("matches", r.param("matchid"));
				String type = r.param("type");
				if (m == null || type == null)
					return StubServer.map("msg", "提交失败", "status", "404");
				String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (ORDERS.size() + 1);
				ORDERS.add(StubServer.map("orderid", orderId, "userid", userId, "matchid", m.get("id"), "amount",
						m.get("price"), "paytype", type, "status", "0"));
				String sign = Integer.toHexString((orderId + m.get("price")).hashCode());
				Map<String, Object> result = "0".equals(type)
						? StubServer.map("appid", "stubwxapp", "partnerid", "stubpartner", "prepayid", "wx" + orderId,
								"package", "Sign=WXPay", "noncestr", Long.toHexString(new Random().nextLong()),
								"timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", sign)
						: StubServer.map("sign", "out_trade_no=" + orderId + "&total_amount=" + m.get("price")
								+ "&subject=match" + m.get("id") + "&sign=" + sign);
				return StubServer.map("status", "0", "result", result);
			}
		});

		// Match comments (source 1) are written under productid and listed by the shop's
		// getreviewlist under contentid: both name the match. Other sources go to the savereview
		// another area registered before this one.
		for (Map<String, Object> c : list("reviews"))
			review((String) c.get("matchid"), (String) c.get("userid"), (String) c.get("content"),
					(String) c.get("datetime"));
		final StubServer.Action otherSave = StubServer.registered("savereview");
		StubServer.action("savereview", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				if (!"1".equals(r.param("source"))) {
					if (otherSave == null)
						throw new StubServer.Fail("unknown source");
					return otherSave.run(r);
				}
				String userId = r.needUser();
				if (find("matches", r.param("productid", "")) == null)
					throw new StubServer.Fail("约战不存在");
				if (r.param("content") == null)
					throw new StubServer.Fail("评论内容不能为空");
				review(r.param("productid"), userId, r.param("content"), ForumActions.now());
				return StubServer.map("msg", "评论成功");
			}
		});

		// Identity submissions (type 0, with the smscode sent to the mobile); the ID photos come
		// through upfilelist (type 5).
		// checkvalidate: "0" none, "1" rejected, "2" under review. Other types go to the actions
		// another area registered before this one.
		final StubServer.Action otherUpload = StubServer.registered("uploadvalidate");
		StubServer.action("uploadvalidate", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				if (!"0".equals(r.param("type")) && otherUpload != null)
					return otherUpload.run(r);
				String userId = r.needUser();
				if (r.param("mobile") == null || r.param("banknumber") == null)
					throw new StubServer.Fail("资料不完整");
				AccountActions.checkSmsCode(r, r.param("mobile"));
				list("validates").add(StubServer.map("userid", userId, "type", r.param("type"), "mobile",
						r.param("mobile"), "banknumber", r.param("banknumber"), "status", "2"));
				return StubServer.map("msg", "提交成功", "contid", String.valueOf(list("validates").size()));
			}
		});
		final StubServer.Action otherCheck = StubServer.registered("checkvalidate");
		StubServer.action("checkvalidate", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				if (!"0".equals(r.param("type")) && otherCheck != null)
					return otherCheck.run(r);
				String userId = r.needUser(), status = "0";
				for (Map<String, Object> v : list("validates"))
					if (userId.equals(v.get("userid")) && v.get("type").equals(r.param("type")))
						status = (String) v.get("status");
				return StubServer.map("status", status);
			}
		});

		// A code per number, unless the account area already serves codes.
		if (StubServer.registered("getsmscode") == null)
			StubServer.action("getsmscode", new StubServer.Action() {
				@Override
				public Map<String, Object> run(StubServer.Request r) {
					if (r.param("username") == null)
						throw new StubServer.Fail("请输入手机号码");
					return StubServer.map("result",
							StubServer.map("smscode", String.format("%06d", new Random().nextInt(1000000))));
				}
			});
	}
}
