// Part of the backend replacement: the shop's actions (catalogue, product detail, stock, reviews, cart,
// order confirmation, orders, addresses). Seed: stubserver/catalogue.json.
package stubserver;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShopActions {

	static Map<String, Object> catalogue;
	/** userid -> cart rows {id, productid, spevalue, quantity}. */
	static final Map<String, List<Map<String, Object>>> CARTS = new HashMap<String, List<Map<String, Object>>>();
	private static int lastCartId;
	/** Every review: {contentid, source ("0" product, "1" match), nickname, content, datetime, headphoto, score, color, model, images}. */
	public static final List<Map<String, Object>> REVIEWS = new ArrayList<Map<String, Object>>();
	/** userid -> addresses {id, consignee, phone, areaname, address}. */
	static final Map<String, List<Map<String, Object>>> RECEIVERS = new HashMap<String, List<Map<String, Object>>>();
	private static int lastReceiverId;
	/**
	 * userid -> orders, newest last: {orderno, userid, status ("1" unpaid, "2" paid, "3" sent, "4" done,
	 * "5" to review), datetime, paymodeid, paymode, consignee, phone, address, goodsamount, freight,
	 * points (deducted yuan), coupons, amount (to pay), productlist [{id, name, price, imagepath,
	 * quantity, spevalue, status "0"}]}.
	 */
	public static final Map<String, List<Map<String, Object>>> ORDERS = new HashMap<String, List<Map<String, Object>>>();
	private static int lastOrderNo;
	/** The pay modes offered when confirming an order (confirmorder's paymodeid). */
	public static final Object PAYMODES = Arrays.asList(
			StubServer.map("id", "1", "name", "微信支付", "imagepath", StubServer.base() + "/img/pay_wechat.png"),
			StubServer.map("id", "2", "name", "支付宝支付", "imagepath", StubServer.base() + "/img/pay_alipay.png"));
	/** Points per yuan when an order pays with points. */
	static final int POINTS_PER_YUAN = 10;

	/** The user's orders (created if absent), for the order screens. */
	public static List<Map<String, Object>> orders(String userId) {
		List<Map<String, Object>> list = ORDERS.get(userId);
		if (list == null)
			ORDERS.put(userId, list = new ArrayList<Map<String, Object>>());
		return list;
	}

	/** The user's order with this number, or null. */
	public static Map<String, Object> order(String userId, String orderno) {
		for (Map<String, Object> o : orders(userId))
			if (o.get("orderno").equals(orderno))
				return o;
		return null;
	}

	/** The user's addresses (created if absent). */
	public static List<Map<String, Object>> receivers(String userId) {
		List<Map<String, Object>> list = RECEIVERS.get(userId);
		if (list == null)
			RECEIVERS.put(userId, list = new ArrayList<Map<String, Object>>());
		return list;
	}

	public static Map<String, Object> receiver(String userId, String id) {
		for (Map<String, Object> a : receivers(userId))
			if (a.get("id").equals(id))
				return a;
		return null;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> products() {
		return (List<Map<String, Object>>) catalogue.get("products");
	}

	/** The id of the top category a sub-category belongs to ("" if none). */
	@SuppressWarnings("unchecked")
	static String parentCate(String cateid) {
		for (Object top : (List<Object>) catalogue.get("procatelist"))
			for (Object sub : (List<Object>) ((Map<String, Object>) top).get("cprocatelist"))
				if (((Map<String, Object>) sub).get("id").equals(cateid))
					return (String) ((Map<String, Object>) top).get("id");
		return "";
	}

	/** The sub-category with this id, or null. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> subCate(String cateid) {
		for (Object top : (List<Object>) catalogue.get("procatelist"))
			for (Object sub : (List<Object>) ((Map<String, Object>) top).get("cprocatelist"))
				if (((Map<String, Object>) sub).get("id").equals(cateid))
					return (Map<String, Object>) sub;
		return null;
	}

	/** The spec value with this id of a product, or null. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> speValue(Map<String, Object> p, String valueId) {
		List<Object> specs = (List<Object>) p.get("specilist");
		if (specs != null)
			for (Object spec : specs)
				for (Object v : (List<Object>) ((Map<String, Object>) spec).get("spevaluelist"))
					if (((Map<String, Object>) v).get("id").equals(valueId))
						return (Map<String, Object>) v;
		return null;
	}

	/** Stock of a product for the chosen values ("id,id"): the least stock of the values, or the product's. */
	static int stock(Map<String, Object> p, String spevalue) {
		int stock = Integer.parseInt((String) p.get("stock"));
		for (String id : (spevalue == null ? "" : spevalue).split(",")) {
			Map<String, Object> v = speValue(p, id);
			if (v != null)
				stock = Math.min(stock, Integer.parseInt((String) v.get("stock")));
		}
		return stock;
	}

	/** The list fields every product list row carries. */
	static Map<String, Object> row(Map<String, Object> p) {
		return StubServer.map("id", p.get("id"), "name", p.get("name"), "imagepath", p.get("imagepath"), "price",
				p.get("price"), "marketprice", p.get("marketprice"), "sales", p.get("sales"));
	}

	/** One page (startpage 1-based, pagecount) of a list. */
	public static <T> List<T> page(List<T> all, StubServer.Request r) {
		int size = r.intParam("pagecount", 15), start = (r.intParam("startpage", 1) - 1) * size;
		return start < 0 || start >= all.size() ? new ArrayList<T>()
				: new ArrayList<T>(all.subList(start, Math.min(all.size(), start + size)));
	}

	/** Products matching the filters, sorted by type (0 as seeded, 1 price, 2 sales, 3 hot), as list rows. */
	static List<Object> productRows(String cateid, String brandid, String searchkey, String type, StubServer.Request r) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : products()) {
			if (cateid != null && !cateid.equals(p.get("cateid")) && !cateid.equals(parentCate((String) p.get("cateid"))))
				continue;
			if (brandid != null && !brandid.equals(p.get("brandid")))
				continue;
			if (searchkey != null && !((String) p.get("name")).contains(searchkey))
				continue;
			found.add(p);
		}
		final String key = "1".equals(type) ? "price" : "2".equals(type) || "3".equals(type) ? "sales" : null;
		if (key != null)
			Collections.sort(found, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					int c = Double.compare(Double.parseDouble((String) a.get(key)), Double.parseDouble((String) b.get(key)));
					return "price".equals(key) ? c : -c;
				}
			});
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> p : page(found, r))
			rows.add(row(p));
		return rows;
	}

	/** A text field the app URL-encoded before sending (so it arrives encoded once more). */
	static String decoded(StubServer.Request r, String name) {
		String v = r.param(name);
		try {
			return v == null ? null : URLDecoder.decode(v, "UTF-8");
		} catch (Exception e) {
			return v;
		}
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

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

	/** The user's cart rows (created if absent): {id, productid, spevalue, quantity}. */
	public static List<Map<String, Object>> cart(String userId) {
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
		for (Object o : (List<Object>) catalogue.get("reviews"))
			REVIEWS.add((Map<String, Object>) o);
		for (Map.Entry<String, Object> e : ((Map<String, Object>) catalogue.get("receivers")).entrySet())
			for (Object a : (List<Object>) e.getValue()) {
				receivers(e.getKey()).add((Map<String, Object>) a);
				lastReceiverId = Math.max(lastReceiverId, Integer.parseInt((String) ((Map<String, Object>) a).get("id")));
			}
		registerCatalogue();
		registerOrders();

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
								"price", p.get("price"), "quantity", row.get("quantity"), "stock",
								String.valueOf(stock(p, (String) row.get("spevalue")))));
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
				if (quantity > stock(p, spevalue))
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

	@SuppressWarnings("unchecked")
	private static void registerCatalogue() {
		// Products of a category (top or sub), optionally searched and sorted.
		StubServer.action("getproductlist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				return StubServer.map("productlist",
						productRows(r.param("cateid"), null, r.param("searchkey"), r.param("type"), r));
			}
		});
		// All products, hottest (most sold) first unless another sort is asked.
		StubServer.action("gethotprolist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String type = r.param("type", "3");
				return StubServer.map("productlist",
						productRows(null, null, r.param("searchkey"), "0".equals(type) ? "3" : type, r));
			}
		});
		StubServer.action("getbrandprolist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				if (brand(r.param("brandid", "")) == null)
					throw new StubServer.Fail("品牌不存在");
				return StubServer.map("productlist", productRows(null, r.param("brandid"), null, "0", r));
			}
		});

		// One product with its pictures, specs, review counts, first reviews, store and the user's state.
		StubServer.action("getproductinfo", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> p = product(r.param("productid", ""));
				if (p == null)
					throw new StubServer.Fail("商品不存在");
				String userId = r.userId();
				List<Map<String, Object>> reviews = reviews(p.get("id"), "0", "0");
				Map<String, Object> info = row(p);
				List<Object> specs = p.get("specilist") == null ? new ArrayList<Object>() : (List<Object>) p.get("specilist");
				String spevalue = "";
				for (Object spec : specs)
					for (Object v : (List<Object>) ((Map<String, Object>) spec).get("spevaluelist"))
						if (Integer.parseInt((String) ((Map<String, Object>) v).get("stock")) > 0) {
							spevalue += (spevalue.isEmpty() ? "" : ",") + ((Map<String, Object>) v).get("id");
							break;
						}
				int followers = 0;
				for (Map<String, Object> u : AccountActions.all())
					if (AccountActions.ids(u, "followproducts").contains(p.get("id")))
						followers++;
				int cartcount = 0;
				if (userId != null)
					for (Map<String, Object> c : cart(userId))
						cartcount += Integer.parseInt((String) c.get("quantity"));
				Map<String, Object> shop = StoreActions.shop((String) p.get("shopid"));
				info.put("positive", String.valueOf(reviews(p.get("id"), "0", "1").size()));
				info.put("moderate", String.valueOf(reviews(p.get("id"), "0", "2").size()));
				info.put("negative", String.valueOf(reviews(p.get("id"), "0", "3").size()));
				info.put("totalreview", String.valueOf(reviews.size()));
				info.put("follow", String.valueOf(followers));
				info.put("hot", p.get("sales"));
				info.put("introduction", "<p>" + p.get("name") + "</p><img src=\"" + p.get("imagepath") + "\"/>");
				info.put("specs", "<p>品牌: " + brand((String) p.get("brandid")).get("name") + "</p>");
				info.put("spevalue", spevalue);
				info.put("stock", String.valueOf(stock(p, spevalue)));
				info.put("cartcount", String.valueOf(cartcount));
				info.put("myfollow", userId != null
						&& AccountActions.ids(AccountActions.user(userId), "followproducts").contains(p.get("id")) ? "1" : "0");
				info.put("couponlist", OrderActions.shopCoupons((String) shop.get("id")));
				info.put("reviewlist", reviews.subList(0, Math.min(2, reviews.size())));
				info.put("images", Arrays.asList(StubServer.map("imagepath", p.get("imagepath")),
						StubServer.map("imagepath", StubServer.base() + "/img/product" + p.get("id") + "_2.png")));
				Map<String, Object> category = StubServer.map("id", shop.get("id"), "name", shop.get("name"), "follow",
						String.valueOf(StoreActions.followers((String) shop.get("id"))), "imagepath", shop.get("imagepath"));
				category.putAll(StoreActions.counts((String) shop.get("id")));
				info.put("category", category);
				info.put("specilist", specs);
				info.put("member", shop.get("member"));
				info.put("shareurl", StubServer.base() + "/share/product/" + p.get("id"));
				return StubServer.map("proinfo", info);
			}
		});

		// Follows or unfollows a product (a toggle).
		StubServer.action("followproduct", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<String> ids = AccountActions.ids(AccountActions.user(r.needUser()), "followproducts");
				String id = r.param("productid", "");
				if (product(id) == null)
					throw new StubServer.Fail("商品不存在");
				boolean followed = ids.remove(id);
				if (!followed)
					ids.add(id);
				return StubServer.map("msg", followed ? "已取消关注" : "关注成功", "status", followed ? "0" : "1");
			}
		});

		// Stock and price of one spec value (the app sends only the value just chosen).
		StubServer.action("getstock", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> p = product(r.param("productid", ""));
				if (p == null)
					throw new StubServer.Fail("商品不存在");
				return StubServer.map("stock", String.valueOf(stock(p, r.param("spevalue"))), "productId",
						Long.parseLong((String) p.get("id")), "price", p.get("price"));
			}
		});

		// Reviews of a product (source 0) or a match (source 1); type 0 all, 1 good, 2 middling, 3 bad, 4 with pictures.
		StubServer.action("getreviewlist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				return StubServer.map("reviewlist",
						page(reviews(r.param("contentid", ""), r.param("source", "0"), r.param("type", "0")), r));
			}
		});
	}

	/** Reviews of one content, newest first, filtered by type (see getreviewlist). */
	public static List<Map<String, Object>> reviews(Object contentid, String source, String type) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> v : REVIEWS) {
			if (!v.get("contentid").equals(contentid) || !source.equals(v.get("source")))
				continue;
			double score = Double.parseDouble(String.valueOf(v.get("score")));
			if ("1".equals(type) && score < 4 || "2".equals(type) && (score >= 4 || score < 3)
					|| "3".equals(type) && score >= 3 || "4".equals(type) && "0".equals(v.get("images")))
				continue;
			out.add(0, v);
		}
		return out;
	}

	/** The user's cart rows named in cartids ("1,2"), or a failure if one is not in the cart. */
	static List<Map<String, Object>> cartRows(String userId, String cartids) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String id : (cartids == null ? "" : cartids).split(",")) {
			if (id.isEmpty())
				continue;
			Map<String, Object> found = null;
			for (Map<String, Object> c : cart(userId))
				if (c.get("id").equals(id))
					found = c;
			if (found == null)
				throw new StubServer.Fail("购物车里没有这件商品");
			rows.add(found);
		}
		if (rows.isEmpty())
			throw new StubServer.Fail("请选择商品");
		return rows;
	}

	/** Product lines and totals of cart rows: {lines, number, goods (yuan), freight, shops (goods yuan by shop id)}. */
	static Map<String, Object> lines(List<Map<String, Object>> rows) {
		List<Object> lines = new ArrayList<Object>();
		Map<String, Object> shops = new HashMap<String, Object>();
		int number = 0;
		double goods = 0;
		for (Map<String, Object> c : rows) {
			Map<String, Object> p = product((String) c.get("productid"));
			int q = Integer.parseInt((String) c.get("quantity"));
			if (q > stock(p, (String) c.get("spevalue")))
				throw new StubServer.Fail(p.get("name") + " 库存不足");
			Map<String, Object> line = row(p);
			line.put("quantity", String.valueOf(q));
			line.put("spevalue", c.get("spevalue"));
			line.put("status", "0");
			lines.add(line);
			number += q;
			double amount = q * Double.parseDouble((String) p.get("price"));
			goods += amount;
			String shop = (String) p.get("shopid");
			shops.put(shop, amount + (shops.containsKey(shop) ? (Double) shops.get(shop) : 0));
		}
		// Orders of 99 yuan or more ship free, others pay 10.
		return StubServer.map("lines", lines, "number", number, "goods", goods, "freight", goods >= 99 ? 0.0 : 10.0,
				"shops", shops);
	}

	@SuppressWarnings("unchecked")
	private static void registerOrders() {
		// What an order of these cart rows would be: lines, totals, points, the coupons it can use, default
		// address, pay modes.
		StubServer.action("confirmgoods", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				Map<String, Object> t = lines(cartRows(userId, r.param("cartids")));
				double total = (Double) t.get("goods") + (Double) t.get("freight");
				int points = Integer.parseInt((String) AccountActions.user(userId).get("point"));
				int deduction = (int) Math.min(points / POINTS_PER_YUAN, Math.floor(total));
				Map<String, Object> info = StubServer.map("number", String.valueOf(t.get("number")), "amount", money(total),
						"carriage", money((Double) t.get("freight")), "integral",
						"可用" + deduction * POINTS_PER_YUAN + "积分抵扣" + deduction + "元", "deduction", deduction,
						"lastpaytime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L)),
						"productlist", t.get("lines"), "couponlist",
						OrderActions.orderCoupons(userId, (Map<String, Object>) t.get("shops")), "paymodelist", PAYMODES);
				if (!receivers(userId).isEmpty())
					info.put("receiver", receivers(userId).get(0));
				return StubServer.map("confirminfo", info);
			}
		});

		// Makes an unpaid order of the cart rows (they leave the cart), less the coupon sent (couponid, one
		// confirmgoods lists, then used), and answers what the pay service needs: WeChat Pay fields
		// (paymodeid 1) or an Alipay order string (2).
		StubServer.action("confirmorder", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				String paymodeid = r.param("paymodeid", "");
				if (!"1".equals(paymodeid) && !"2".equals(paymodeid))
					throw new StubServer.Fail("请选择支付方式");
				Map<String, Object> address = receiver(userId, r.param("receiverid", ""));
				if (address == null)
					throw new StubServer.Fail("请选择收货地址");
				List<Map<String, Object>> rows = cartRows(userId, r.param("cartids"));
				Map<String, Object> t = lines(rows), coupon = null;
				for (Map<String, Object> c : OrderActions.orderCoupons(userId, (Map<String, Object>) t.get("shops")))
					if (c.get("id").equals(r.param("couponid")))
						coupon = c;
				if (r.param("couponid") != null && coupon == null)
					throw new StubServer.Fail("该优惠券不能用于本订单");
				String off = coupon == null ? "0" : (String) coupon.get("price");
				double total = (Double) t.get("goods") + (Double) t.get("freight") - Double.parseDouble(off);
				Map<String, Object> user = AccountActions.user(userId);
				int deduction = 0;
				if ("1".equals(r.param("isinteral"))) {
					int points = Integer.parseInt((String) user.get("point"));
					deduction = (int) Math.min(points / POINTS_PER_YUAN, Math.floor(total));
					user.put("point", String.valueOf(points - deduction * POINTS_PER_YUAN));
				}
				String orderno = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", ++lastOrderNo);
				Map<String, Object> order = StubServer.map("orderno", orderno, "userid", userId, "status", "1",
						"datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "paymodeid", paymodeid,
						"paymode", "1".equals(paymodeid) ? "微信支付" : "支付宝支付", "consignee", address.get("consignee"),
						"phone", address.get("phone"), "address", "" + address.get("areaname") + address.get("address"),
						"goodsamount", money((Double) t.get("goods")), "freight", money((Double) t.get("freight")),
						"points", String.valueOf(deduction), "coupons", off, "amount", money(total - deduction),
						"productlist", t.get("lines"));
				orders(userId).add(order);
				cart(userId).removeAll(rows);
				for (Map<String, Object> m : OrderActions.listOf(OrderActions.MYCOUPONS, userId))
					if (coupon != null && m.get("id").equals(coupon.get("id")))
						m.put("used", Boolean.TRUE);
				return StubServer.map("status", "1", "orderno", orderno, "result", payRequest(order));
			}
		});

		StubServer.action("getreceiverlist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				return StubServer.map("receiverlist", receivers(r.needUser()));
			}
		});

		StubServer.action("addreceiver", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				Map<String, Object> a = StubServer.map("id", String.valueOf(++lastReceiverId));
				fillAddress(a, r);
				receivers(userId).add(a);
				return StubServer.map("msg", "添加成功");
			}
		});

		StubServer.action("updatereceiver", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> a = receiver(r.needUser(), r.param("receiverid", ""));
				if (a == null)
					throw new StubServer.Fail("地址不存在");
				fillAddress(a, r);
				return StubServer.map("msg", "修改成功");
			}
		});

		StubServer.action("deletereceiver", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				Map<String, Object> a = receiver(userId, r.param("receiverid", ""));
				if (a == null)
					throw new StubServer.Fail("地址不存在");
				receivers(userId).remove(a);
				return StubServer.map("msg", "删除成功");
			}
		});
	}

	/** Sets an address from consignee, phone, areaname, address; all are required. */
	static void fillAddress(Map<String, Object> a, StubServer.Request r) {
		Map<String, Object> in = StubServer.map("consignee", decoded(r, "consignee"), "phone", r.param("phone"),
				"areaname", decoded(r, "areaname"), "address", decoded(r, "address"));
		for (Map.Entry<String, Object> e : in.entrySet())
			if (e.getValue() == null || ((String) e.getValue()).trim().isEmpty())
				throw new StubServer.Fail("地址信息不完整");
		if (!((String) in.get("phone")).matches("\\d{7,12}|\\d{3,4}-\\d{7,8}"))
			throw new StubServer.Fail("联系电话格式不正确");
		a.putAll(in);
	}

	/**
	 * What the pay service needs to pay an order: for WeChat Pay (paymodeid 1) its app-pay fields, for
	 * Alipay (2) a signed order string in "sign". Only the pay service's own answer says it was paid.
	 */
	public static Map<String, Object> payRequest(Map<String, Object> order) {
		String no = (String) order.get("orderno");
		if ("1".equals(order.get("paymodeid")))
			return StubServer.map("appid", "wx_app", "partnerid", "stub_partner", "prepayid", "prepay_" + no,
					"package", "Sign=WXPay", "noncestr", Integer.toHexString(no.hashCode()), "timestamp",
					String.valueOf(System.currentTimeMillis() / 1000), "sign", Integer.toHexString((no + order.get("amount")).hashCode()));
		// The order string carries only the order number and amount, and a hex hashCode as its
		// sign. A real Alipay order string has more fields and is signed with RSA using the
		// merchant's private key, so Alipay would not accept this one.
		String body = "out_trade_no=\"" + no + "\"&total_fee=\"" + order.get("amount") + "\"";
		return StubServer.map("sign", body + "&sign=\"" + Integer.toHexString(body.hashCode()) + "\"");
	}
}
