// Part of the backend replacement: the shop's actions (categories, cart). Seed: stubserver/catalogue.json.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShopActions {

	static Map<String, Object> catalogue;
	/** userid -> cart rows {id, productid, spevalue, quantity}. */
	static final Map<String, List<Map<String, Object>>> CARTS = new HashMap<String, List<Map<String, Object>>>();
	private static int lastCartId;

	/** The product with this id, or null. */
	public static Map<String, Object> product(String id) {
		return find("products", id);
	}

	public static Map<String, Object> brand(String id) {
		return find("brands", id);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> find(String list, String id) {
		for (Object o : (List<Object>) catalogue.get(list))
			if (((Map<String, Object>) o).get("id").equals(id))
				return (Map<String, Object>) o;
		return null;
	}

	static List<Map<String, Object>> cart(String userId) {
		List<Map<String, Object>> cart = CARTS.get(userId);
		if (cart == null)
			CARTS.put(userId, cart = new ArrayList<Map<String, Object>>());
		return cart;
	}

	@SuppressWarnings("unchecked")
	static void register() {
		catalogue = StubServer.seed("catalogue");
		for (Map.Entry<String, Object> e : ((Map<String, Object>) catalogue.get("carts")).entrySet())
			for (Object row : (List<Object>) e.getValue()) {
				cart(e.getKey()).add((Map<String, Object>) row);
				lastCartId = Math.max(lastCartId, Integer.parseInt((String) ((Map<String, Object>) row).get("id")));
			}

		// Top categories, each with its sub-categories in cprocatelist.
		StubServer.action("getprocatelist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				return StubServer.map("procatelist", catalogue.get("procatelist"));
			}
		});

		// The user's cart rows joined with their products.
		StubServer.action("getcartslist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<Object> rows = new ArrayList<Object>();
				for (Map<String, Object> row : cart(r.needUser())) {
					Map<String, Object> p = product((String) row.get("productid"));
					if (p != null)
						rows.add(StubServer.map("id", row.get("id"), "productid", p.get("id"), "spevalue",
								row.get("spevalue"), "name", p.get("name"), "imagepath", p.get("imagepath"),
								"price", p.get("price"), "quantity", row.get("quantity"), "stock", p.get("stock")));
				}
				return StubServer.map("cartlist", rows);
			}
		});

		// Adds quantity (a change, may be negative) of a product and spec to the cart.
		StubServer.action("addtocart", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<Map<String, Object>> cart = cart(r.needUser());
				Map<String, Object> p = product(r.param("productid"));
				if (p == null)
					throw new StubServer.Fail("商品不存在");
				String spevalue = r.param("spevalue", "");
				Map<String, Object> row = null;
				for (Map<String, Object> c : cart)
					if (c.get("productid").equals(p.get("id")) && c.get("spevalue").equals(spevalue))
						row = c;
				int quantity = r.intParam("quantity", 1)
						+ (row == null ? 0 : Integer.parseInt((String) row.get("quantity")));
				if (quantity > Integer.parseInt((String) p.get("stock")))
					throw new StubServer.Fail("库存不足");
				String msg = row == null ? "已加入购物车" : "购物车已更新";
				if (row == null && quantity > 0)
					cart.add(row = StubServer.map("id", String.valueOf(++lastCartId), "productid", p.get("id"),
							"spevalue", spevalue, "quantity", ""));
				if (quantity <= 0)
					cart.remove(row);
				else
					row.put("quantity", String.valueOf(quantity));
				return StubServer.map("msg", msg);
			}
		});

		// Removes the cart rows listed in cartids ("1,2").
		StubServer.action("deletecart", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<String> ids = Arrays.asList(r.param("cartids", "").split(","));
				for (Iterator<Map<String, Object>> it = cart(r.needUser()).iterator(); it.hasNext();)
					if (ids.contains(it.next().get("id")))
						it.remove();
				return StubServer.map("msg", "已删除");
			}
		});
	}
}
