// Part of the backend replacement: the stores' actions (store street, a store, its products, follows,
// licence). Seed: stubserver/stores.json; products come from ShopActions' catalogue.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoreActions {

	static Map<String, Object> stores;

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> shops() {
		return (List<Map<String, Object>>) stores.get("shops");
	}

	/** The store with this id, or null. */
	public static Map<String, Object> shop(String id) {
		for (Map<String, Object> s : shops())
			if (s.get("id").equals(id))
				return s;
		return null;
	}

	/** How many users follow the store. */
	public static int followers(String shopId) {
		int n = 0;
		for (Map<String, Object> u : AccountActions.all())
			if (AccountActions.ids(u, "followshops").contains(shopId))
				n++;
		return n;
	}

	static List<Map<String, Object>> productsOf(String shopId, String cateid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : ShopActions.products())
			if (p.get("shopid").equals(shopId) && (cateid == null || cateid.equals(p.get("cateid"))))
				out.add(p);
		return out;
	}

	/** How many of the store's products are new (seeded "new": "1") and on promotion (under their market price). */
	static Map<String, Object> counts(String shopId) {
		int fresh = 0, promotion = 0;
		for (Map<String, Object> p : productsOf(shopId, null)) {
			if ("1".equals(p.get("new")))
				fresh++;
			if (Double.parseDouble((String) p.get("price")) < Double.parseDouble((String) p.get("marketprice")))
				promotion++;
		}
		return StubServer.map("newproduct", String.valueOf(fresh), "promotion", String.valueOf(promotion));
	}

	static Map<String, Object> needShop(StubServer.Request r) {
		Map<String, Object> s = shop(r.param("shopid", ""));
		if (s == null)
			throw new StubServer.Fail("店铺不存在");
		return s;
	}

	static void register() {
		stores = StubServer.seed("stores");

		// Without shopid: the store street's categories. With shopid: the categories of that store's products.
		StubServer.action("getshopcatelist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				if (r.param("shopid") == null)
					return StubServer.map("procatelist", stores.get("shopcatelist"));
				List<Object> cates = new ArrayList<Object>();
				List<Object> seen = new ArrayList<Object>();
				for (Map<String, Object> p : productsOf((String) needShop(r).get("id"), null))
					if (!seen.contains(p.get("cateid"))) {
						seen.add(p.get("cateid"));
						cates.add(StubServer.map("id", p.get("cateid"), "name", ShopActions.subCate((String) p.get("cateid")).get("title")));
					}
				return StubServer.map("procatelist", cates);
			}
		});

		// The stores of a street category, each with a few product thumbnails.
		StubServer.action("getshoplist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> s : shops())
					if (r.param("cateid") == null || r.param("cateid").equals(s.get("cateid")))
						found.add(s);
				List<Object> rows = new ArrayList<Object>();
				for (Map<String, Object> s : ShopActions.page(found, r)) {
					List<Object> thumbs = new ArrayList<Object>();
					for (Map<String, Object> p : productsOf((String) s.get("id"), null))
						if (thumbs.size() < 3)
							thumbs.add(StubServer.map("id", p.get("id"), "imagepath", p.get("imagepath")));
					rows.add(StubServer.map("id", s.get("id"), "name", s.get("name"), "imagepath", s.get("imagepath"),
							"describe", s.get("describe"), "productlist", thumbs));
				}
				return StubServer.map("shoplist", rows);
			}
		});

		// A store's details (no member for a store without staff) and whether the user follows it (status "1").
		StubServer.action("getshopinfo", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> s = needShop(r);
				Map<String, Object> result = StubServer.map();
				for (String k : new String[] { "id", "name", "imagepath", "describe", "member", "productscore",
						"servicescore", "invalidscore", "phone", "company", "area", "datetime", "qrcode" })
					if (s.containsKey(k))
						result.put(k, s.get(k));
				String userId = r.userId();
				result.put("follow", String.valueOf(followers((String) s.get("id"))));
				result.put("status", userId != null
						&& AccountActions.ids(AccountActions.user(userId), "followshops").contains(s.get("id")) ? "1" : "0");
				result.put("shareurl", StubServer.base() + "/share/shop/" + s.get("id"));
				return StubServer.map("result", result);
			}
		});

		// A store's products, optionally of one category.
		StubServer.action("getshopprolist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<Object> rows = new ArrayList<Object>();
				for (Map<String, Object> p : ShopActions.page(productsOf((String) needShop(r).get("id"), r.param("cateid")), r))
					rows.add(ShopActions.row(p));
				return StubServer.map("productlist", rows);
			}
		});

		// Follows or unfollows a store (a toggle); status "1" now followed.
		StubServer.action("followshop", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<String> ids = AccountActions.ids(AccountActions.user(r.needUser()), "followshops");
				String id = (String) needShop(r).get("id");
				boolean now = StubServer.toggle(ids, id);
				return StubServer.map("msg", now ? "关注成功" : "已取消关注", "status", now ? "1" : "0");
			}
		});

		// The store's licence pictures.
		StubServer.action("getcompanylicense", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<Object> images = new ArrayList<Object>();
				for (Object url : (List<?>) needShop(r).get("licence"))
					images.add(StubServer.map("imagepath", url));
				return StubServer.map("images", images);
			}
		});
	}
}
