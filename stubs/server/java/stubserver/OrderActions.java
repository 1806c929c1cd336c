// Part of the backend replacement: orders and what hangs off them (pay, cancel, receipt, delivery,
// reviews, returns), free buy, points, flash sales, recharge, coupons, follows and messages.
// Seed: stubserver/orders.json. Orders live in the shop's store (ShopActions.orders, made by its
// confirmorder); the seed adds some in every state.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderActions {

	static Map<String, Object> seed;
	/** Payments handed to a pay service and not confirmed by it: {kind order|recharge, ref, userid, amount, paytype}. */
	public static final List<Map<String, Object>> PAYMENTS = new ArrayList<Map<String, Object>>();
	/** Phone credit / data recharges: {id, userid, type, paytype, account, amount, status "0" unpaid}. */
	public static final List<Map<String, Object>> RECHARGES = new ArrayList<Map<String, Object>>();
	/** Reviews written: {userid, productid, orderno, score, content, datetime}. */
	public static final List<Map<String, Object>> REVIEWS = new ArrayList<Map<String, Object>>();
	/** Point exchanges: {userid, productid, number, receiverid, point}. */
	public static final List<Map<String, Object>> EXCHANGES = new ArrayList<Map<String, Object>>();
	static final Map<String, List<Map<String, Object>>> POINTLOG = new HashMap<String, List<Map<String, Object>>>();
	static final Map<String, List<Map<String, Object>>> MYCOUPONS = new HashMap<String, List<Map<String, Object>>>();
	static final Map<String, List<Map<String, Object>>> MESSAGES = new HashMap<String, List<Map<String, Object>>>();
	static final Map<String, List<String>> COLLECTIONS = new HashMap<String, List<String>>();
	/** userid -> product ids with a flash-sale reminder. */
	static final Map<String, List<String>> ALERTS = new HashMap<String, List<String>>();
	/** Flash-sale slots: {id, start (ms), products[{productid, price, stock, sold}]}, two hours each. */
	static final List<Map<String, Object>> SLOTS = new ArrayList<Map<String, Object>>();
	private static final long SLOT_MS = 2 * 3600 * 1000L;
	private static int lastOrderNo, lastRecharge;

	/** Makes an order in the shop's store: lines {productid, quantity, reviewed}; amount = goods + freight. */
	public static Map<String, Object> addOrder(String userId, String status, List<Map<String, Object>> lines,
			Map<String, Object> fields, String price) {
		Map<String, Object> o = StubServer.map("orderno", new SimpleDateFormat("yyyyMMdd").format(new Date())
				+ String.format("9%05d", ++lastOrderNo), "userid", userId, "status", status, "datetime",
				now("yyyy-MM-dd HH:mm"), "paymodeid", "", "paymode", "", "points", "0", "coupons", "0", "freight", "0.00");
		o.putAll(fields);
		o.put("productlist", products(lines, price));
		double goods = 0;
		for (Map<String, Object> p : lines(o))
			goods += parse(str(p.get("price"))) * Integer.parseInt(str(p.get("quantity")));
		o.put("goodsamount", ShopActions.money(goods));
		o.put("amount", ShopActions.money(goods + parse(str(o.get("freight")))));
		ShopActions.orders(userId).add(o);
		return o;
	}

	@SuppressWarnings("unchecked")
	static List<Object> products(List<Map<String, Object>> lines, String price) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> l : lines) {
			Map<String, Object> p = ShopActions.product(str(l.get("productid")));
			if (p == null)
				throw new StubServer.Fail("商品不存在");
			out.add(StubServer.map("id", p.get("id"), "name", p.get("name"), "price", price != null ? price : p.get("price"),
					"imagepath", p.get("imagepath"), "quantity", str(l.get("quantity")), "spevalue", "", "status",
					Boolean.TRUE.equals(l.get("reviewed")) ? "1" : "0"));
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> lines(Map<String, Object> o) {
		return (List<Map<String, Object>>) o.get("productlist");
	}

	static Map<String, Object> needOrder(StubServer.Request r) {
		Map<String, Object> o = ShopActions.order(r.needUser(), r.param("orderno"));
		if (o == null)
			throw new StubServer.Fail("订单不存在");
		return o;
	}

	/** The order as the list and the review screen read it (OrderListInfo). */
	static Map<String, Object> listRow(Map<String, Object> o) {
		int total = 0;
		for (Map<String, Object> p : lines(o))
			total += Integer.parseInt(str(p.get("quantity")));
		return StubServer.map("orderno", o.get("orderno"), "status", o.get("status"), "amount", o.get("amount"), "freight",
				o.get("freight"), "total", String.valueOf(total), "productlist", lines(o));
	}

	/** Sorts the rows by the number under key, highest first. */
	static void highestFirst(List<Map<String, Object>> rows, final String key) {
		Collections.sort(rows, new java.util.Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(parse(str(b.get(key))), parse(str(a.get(key))));
			}
		});
	}

	static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	static double parse(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	static <T> List<T> listOf(Map<String, List<T>> map, String userId) {
		List<T> l = map.get(userId);
		if (l == null)
			map.put(userId, l = new ArrayList<T>());
		return l;
	}

	/** What a pay service needs for this payment: WeChat params (paytype "0") or an Alipay order string ("1"). */
	static Map<String, Object> payRequest(String kind, String ref, String userId, String amount, String paytype) {
		PAYMENTS.add(StubServer.map("kind", kind, "ref", ref, "userid", userId, "amount", amount, "paytype", paytype));
		// These WeChat Pay app parameters are fixed here, with the sign set to "unsigned". WeChat
		// Pay instead issues the prepay id from its ordering API and needs a sign computed over
		// the other fields.
		if ("0".equals(paytype))
			return StubServer.map("appid", "wx0000000000000000", "partnerid", "1000000001", "prepayid",
					"wx" + kind + ref, "package", "Sign=WXPay", "noncestr", Long.toHexString(System.nanoTime()),
					"timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "unsigned");
		// The Alipay order string here carries no sign or sign_type. Alipay expects both, with the
		// string signed by the merchant's key.
		return StubServer.map("sign", "out_trade_no=" + kind + ref + "&total_fee=" + amount + "&subject=" + kind);
	}

	static int point(String userId) {
		return (int) parse(str(AccountActions.user(userId).get("point")));
	}

	static void addPoint(String userId, int change, String source) {
		AccountActions.user(userId).put("point", String.valueOf(point(userId) + change));
		listOf(POINTLOG, userId).add(0, StubServer.map("svalue", (change > 0 ? "+" : "") + change, "source", source,
				"date", now("yyyy-MM-dd")));
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> seedList(String key) {
		return (List<Map<String, Object>>) seed.get(key);
	}

	static Map<String, Object> find(String key, String id) {
		for (Map<String, Object> m : seedList(key))
			if (m.get("id").equals(id))
				return m;
		return null;
	}

	/** A shop's coupons still valid, as a product's page lists them. */
	public static List<Object> shopCoupons(String shopid) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> c : seedList("coupons"))
			if (c.get("shopid").equals(shopid) && ((String) c.get("datetime")).compareTo(now("yyyy-MM-dd")) >= 0)
				rows.add(c);
		return rows;
	}

	/** A product row (ProductListInfo) with extra keys. */
	static Map<String, Object> productRow(String id, Object... extra) {
		Map<String, Object> p = ShopActions.product(id);
		Map<String, Object> m = StubServer.map("id", id, "name", p.get("name"), "price", p.get("price"), "marketprice",
				p.get("marketprice"), "sales", p.get("sales"), "imagepath", p.get("imagepath"));
		m.putAll(StubServer.map(extra));
		return m;
	}

	static String slotStatus(Map<String, Object> slot, long now) {
		long start = (Long) slot.get("start");
		return now < start ? "0" : now < start + SLOT_MS ? "1" : "2";
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> slotProducts(Map<String, Object> slot) {
		return (List<Map<String, Object>>) slot.get("products");
	}

	/** The slot of a product still to come or running, or null. */
	static Map<String, Object> slotOf(String productid) {
		long now = System.currentTimeMillis();
		for (Map<String, Object> s : SLOTS)
			if (!"2".equals(slotStatus(s, now)))
				for (Map<String, Object> p : slotProducts(s))
					if (p.get("productid").equals(productid))
						return s;
		return null;
	}

	@SuppressWarnings("unchecked")
	static void register() {
		seed = StubServer.seed("orders");
		for (Map<String, Object> o : seedList("orders")) {
			Map<String, Object> fields = StubServer.map();
			fields.putAll(o);
			List<Map<String, Object>> lines = (List<Map<String, Object>>) fields.remove("lines");
			addOrder((String) o.get("userid"), (String) o.get("status"), lines, fields, null);
		}
		for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("pointlog")).entrySet())
			listOf(POINTLOG, e.getKey()).addAll((List<Map<String, Object>>) e.getValue());
		for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("mycoupons")).entrySet())
			listOf(MYCOUPONS, e.getKey()).addAll((List<Map<String, Object>>) e.getValue());
		for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("messages")).entrySet())
			for (Map<String, Object> m : (List<Map<String, Object>>) e.getValue()) {
				Map<String, Object> msg = StubServer.map("headphoto", StubServer.base() + "/img/msg.png");
				msg.putAll(m);
				listOf(MESSAGES, e.getKey()).add(msg);
			}
		for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("collections")).entrySet())
			listOf(COLLECTIONS, e.getKey()).addAll((List<String>) e.getValue());
		// Slots start on the hour: one ended, one running, two to come.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		List<Object> slots = (List<Object>) seed.get("seckill");
		for (int i = 0; i < slots.size(); i++) {
			List<Object> products = new ArrayList<Object>();
			for (Object p : (List<Object>) slots.get(i)) {
				Map<String, Object> row = StubServer.map("sold", 0);
				row.putAll((Map<String, Object>) p);
				products.add(row);
			}
			SLOTS.add(StubServer.map("id", String.valueOf(i + 1), "start", c.getTimeInMillis() + (i - 1) * SLOT_MS,
					"products", products));
		}

		// Orders of a status (type "0" or none: all), newest first.
		StubServer.action("getorderlist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String type = r.param("type", "0");
				List<Map<String, Object>> all = ShopActions.orders(r.needUser());
				List<Object> rows = new ArrayList<Object>();
				for (int i = all.size() - 1; i >= 0; i--)
					if ("0".equals(type) || type.equals(all.get(i).get("status")))
						rows.add(listRow(all.get(i)));
				return StubServer.map("orderlist", ShopActions.page(rows, r));
			}
		});

		// One order with its products and, while unpaid, the pay modes; result {} if not found.
		StubServer.action("getorderinfo", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> o = ShopActions.order(r.needUser(), r.param("orderno"));
				if (o == null)
					return StubServer.map("result", StubServer.map());
				Map<String, Object> result = StubServer.map();
				for (String k : new String[] { "orderno", "datetime", "consignee", "phone", "address", "points",
						"coupons", "freight", "paymode" })
					result.put(k, o.get(k));
				result.put("productlist", lines(o));
				result.put("paymodelist", "1".equals(o.get("status")) ? ShopActions.PAYMODES : new ArrayList<Object>());
				return StubServer.map("result", result);
			}
		});

		// Hands an unpaid order to the chosen pay mode (1 WeChat, 2 Alipay). The order stays unpaid
		// until the pay service confirms it, which the stand-ins never do.
		StubServer.action("orderpay", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> o = needOrder(r);
				if (!"1".equals(o.get("status")))
					throw new StubServer.Fail("订单不是待付款状态");
				String paymodeid = r.param("paymodeid", "");
				if (!"1".equals(paymodeid) && !"2".equals(paymodeid))
					throw new StubServer.Fail("请选择支付方式");
				o.put("paymodeid", paymodeid);
				o.put("paymode", "1".equals(paymodeid) ? "微信支付" : "支付宝支付");
				PAYMENTS.add(StubServer.map("kind", "order", "ref", o.get("orderno"), "userid", o.get("userid"),
						"amount", o.get("amount"), "paytype", paymodeid));
				return StubServer.map("type", "1".equals(paymodeid) ? "0" : "1", "result", ShopActions.payRequest(o));
			}
		});

		// type 0 cancels an unpaid order, type 1 confirms the receipt of a shipped one.
		StubServer.action("updateorder", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> o = needOrder(r);
				String type = r.param("type", "");
				if ("0".equals(type) && "1".equals(o.get("status"))) {
					o.put("status", "6");
					return StubServer.map("msg", "订单已取消");
				}
				if ("1".equals(type) && "3".equals(o.get("status"))) {
					o.put("status", "5");
					return StubServer.map("msg", "已确认收货");
				}
				throw new StubServer.Fail("订单当前状态不能这样操作");
			}
		});

		// Only finished, received or cancelled orders can be deleted.
		StubServer.action("deleteorder", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> o = needOrder(r);
				if (!"4".equals(o.get("status")) && !"5".equals(o.get("status")) && !"6".equals(o.get("status")))
					throw new StubServer.Fail("该订单不能删除");
				ShopActions.orders((String) o.get("userid")).remove(o);
				return StubServer.map("msg", "订单已删除");
			}
		});

		// The courier, tracking number and tracking steps (newest first) of a shipped order.
		StubServer.action("getdeliverylist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> o = needOrder(r);
				if (o.get("trackingNo") == null)
					throw new StubServer.Fail("暂无物流信息");
				return StubServer.map("deliveryCorp", o.get("deliveryCorp"), "trackingNo", o.get("trackingNo"),
						"deliverylist", o.get("delivery"));
			}
		});

		// Reviews a product of a received order (the oldest one where it still waits); once every
		// product is reviewed the order is finished.
		StubServer.action("savereview", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser(), productid = r.param("productid", "");
				double score = parse(r.param("score", "0"));
				if (score < 1 || score > 5)
					throw new StubServer.Fail("请给商品打分");
				if (r.param("content") == null)
					throw new StubServer.Fail("评价内容不能为空");
				for (Map<String, Object> o : ShopActions.orders(userId)) {
					if (!"5".equals(o.get("status")))
						continue;
					for (Map<String, Object> p : lines(o))
						if (p.get("id").equals(productid) && "0".equals(p.get("status"))) {
							p.put("status", "1");
							REVIEWS.add(StubServer.map("userid", userId, "productid", productid, "orderno",
									o.get("orderno"), "score", r.param("score"), "content", r.param("content"),
									"datetime", now("yyyy-MM-dd HH:mm")));
							boolean all = true;
							for (Map<String, Object> q : lines(o))
								all &= "1".equals(q.get("status"));
							if (all)
								o.put("status", "4");
							return StubServer.map("msg", "评价成功");
						}
				}
				throw new StubServer.Fail("没有待评价的该商品");
			}
		});

		// The user's returns.
		StubServer.action("getreturnprolist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				List<Object> rows = new ArrayList<Object>();
				for (Map<String, Object> ret : seedList("returns"))
					if (ret.get("userid").equals(userId)) {
						Map<String, Object> p = ShopActions.product((String) ret.get("productid"));
						Map<String, Object> shop = find("shops", str(p.get("shopid")));
						rows.add(StubServer.map("id", ret.get("id"), "productid", p.get("id"), "name", p.get("name"),
								"price", p.get("price"), "imagepath", p.get("imagepath"), "status", ret.get("status"),
								"returnprice", ret.get("returnprice"), "shopname", shop == null ? "" : shop.get("name"),
								"shopid", p.get("shopid")));
					}
				return StubServer.map("productlist", ShopActions.page(rows, r));
			}
		});

		// One return of the user.
		StubServer.action("getreturninfo", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> ret = find("returns", r.param("returnid", ""));
				if (ret == null || !ret.get("userid").equals(r.needUser()))
					throw new StubServer.Fail("退货记录不存在");
				Map<String, Object> p = ShopActions.product((String) ret.get("productid"));
				Map<String, Object> shop = find("shops", str(p.get("shopid")));
				Map<String, Object> out = StubServer.map("shopname", shop == null ? "" : shop.get("name"));
				for (String k : new String[] { "returnprice", "returndate", "reason", "remark", "returnno", "applydate",
						"status", "type" })
					out.put(k, ret.get(k));
				return out;
			}
		});

		// Free products, of an area (city + district prefix) if given, sorted by type: 0 as listed,
		// 1 point, 2 sales, 3 hot.
		StubServer.action("getfreeprolist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String type = r.param("type", "0"), area = r.param("area", "");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> f : seedList("freeproducts"))
					if (((String) f.get("area")).startsWith(area))
						rows.add(productRow((String) f.get("id"), "price", "0.00", "point", f.get("point"), "hot",
								f.get("hot")));
				if (!"0".equals(type))
					highestFirst(rows, "1".equals(type) ? "point" : "2".equals(type) ? "sales" : "hot");
				return StubServer.map("productlist", ShopActions.page(rows, r));
			}
		});

		// Claims a free product: once per user, while stock lasts, paid with its points; the
		// claim becomes a paid order waiting to be shipped.
		StubServer.action("orderfreeproduct", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser(), productid = r.param("productid", "");
				Map<String, Object> f = find("freeproducts", productid);
				if (f == null)
					throw new StubServer.Fail("该商品不是免费商品");
				for (Map<String, Object> o : ShopActions.orders(userId))
					if ("free".equals(o.get("kind")) && lines(o).get(0).get("id").equals(productid))
						throw new StubServer.Fail("您已经领取过该商品");
				int stock = Integer.parseInt(str(f.get("stock"))), cost = (int) parse(str(f.get("point")));
				if (stock <= 0)
					throw new StubServer.Fail("该商品已被领完");
				if (point(userId) < cost)
					throw new StubServer.Fail("积分不足");
				f.put("stock", String.valueOf(stock - 1));
				if (cost > 0)
					addPoint(userId, -cost, "免费购");
				Map<String, Object> u = AccountActions.user(userId);
				addOrder(userId, "2", Collections.singletonList(StubServer.map("productid", productid, "quantity", "1")),
						StubServer.map("consignee", u.get("name"), "phone", u.get("mobile"), "address", u.get("address"),
								"kind", "free"), "0.00");
				return StubServer.map("msg", "领取成功,我们会尽快为您发货");
			}
		});

		// Point products sorted by type: 0 as listed, 1 point, 2 sales, 3 recommended first.
		StubServer.action("getpointprolist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String type = r.param("type", "0");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> f : seedList("pointproducts"))
					rows.add(productRow((String) f.get("id"), "point", f.get("point"), "recommend", f.get("recommend")));
				if (!"0".equals(type))
					highestFirst(rows, "1".equals(type) ? "point" : "2".equals(type) ? "sales" : "recommend");
				return StubServer.map("productlist", ShopActions.page(rows, r));
			}
		});

		// Exchanges number of a point product to the receiver address; answers the points left.
		StubServer.action("changepoint", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				Map<String, Object> f = find("pointproducts", r.param("productid", ""));
				if (f == null)
					throw new StubServer.Fail("该商品不能兑换");
				int number = r.intParam("number", 0);
				if (number <= 0)
					throw new StubServer.Fail("兑换数量不正确");
				if (r.param("receiverid") == null)
					throw new StubServer.Fail("请选择收货地址");
				int cost = (int) parse(str(f.get("point"))) * number;
				if (point(userId) < cost)
					throw new StubServer.Fail("积分不足");
				addPoint(userId, -cost, "兑换" + ShopActions.product((String) f.get("id")).get("name"));
				EXCHANGES.add(StubServer.map("userid", userId, "productid", f.get("id"), "number", String.valueOf(number),
						"receiverid", r.param("receiverid"), "point", String.valueOf(cost)));
				return StubServer.map("msg", "兑换成功", "point", String.valueOf(point(userId)));
			}
		});

		// The user's point history (newest first) and total.
		StubServer.action("getmypoint", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				return StubServer.map("pointlist", ShopActions.page(listOf(POINTLOG, userId), r), "totalpoint",
						String.valueOf(point(userId)));
			}
		});

		// Today's flash-sale slots: status 0 to come, 1 running, 2 ended.
		StubServer.action("getseckilltimelist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				long now = System.currentTimeMillis();
				List<Object> rows = new ArrayList<Object>();
				for (Map<String, Object> s : SLOTS)
					rows.add(StubServer.map("id", s.get("id"), "time",
							new SimpleDateFormat("HH:mm").format(new Date((Long) s.get("start"))), "status",
							slotStatus(s, now)));
				return StubServer.map("timelist", rows);
			}
		});

		// A slot's products (status "0" sold out, "1" buyable; alert as set by this user) and the
		// seconds until the slot starts (to come) or ends (running).
		StubServer.action("getseckillprolist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> slot = null;
				for (Map<String, Object> s : SLOTS)
					if (s.get("id").equals(r.param("timeid")))
						slot = s;
				if (slot == null)
					throw new StubServer.Fail("没有这个场次");
				long now = System.currentTimeMillis(), start = (Long) slot.get("start");
				String status = slotStatus(slot, now), userId = r.userId();
				List<Object> rows = new ArrayList<Object>();
				for (Map<String, Object> p : slotProducts(slot)) {
					int left = Integer.parseInt(str(p.get("stock"))) - ((Number) p.get("sold")).intValue();
					rows.add(productRow((String) p.get("productid"), "price", p.get("price"), "marketprice",
							ShopActions.product((String) p.get("productid")).get("price"), "sales", str(p.get("sold")),
							"status", left > 0 && !"2".equals(status) ? "1" : "0", "alert",
							userId != null && listOf(ALERTS, userId).contains(p.get("productid")) ? "1" : "0"));
				}
				long dictime = "0".equals(status) ? start - now : "1".equals(status) ? start + SLOT_MS - now : 0;
				return StubServer.map("productlist", ShopActions.page(rows, r), "dictime", String.valueOf(dictime / 1000));
			}
		});

		// Sets or removes the reminder of a product of a slot still to come: status "1" set, "0" removed.
		StubServer.action("setalert", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<String> alerts = listOf(ALERTS, r.needUser());
				String productid = r.param("productid", "");
				if (alerts.remove(productid))
					return StubServer.map("msg", "已取消提醒", "status", "0");
				Map<String, Object> slot = slotOf(productid);
				if (slot == null || !"0".equals(slotStatus(slot, System.currentTimeMillis())))
					throw new StubServer.Fail("该商品没有即将开始的抢购");
				alerts.add(productid);
				return StubServer.map("msg", "设置提醒成功,开抢前会通知您", "status", "1");
			}
		});

		// The products the user is reminded of, with the slot time and how many users wait for each.
		StubServer.action("getmyalertlist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<Object> rows = new ArrayList<Object>();
				for (String id : listOf(ALERTS, r.needUser())) {
					Map<String, Object> slot = slotOf(id);
					if (slot == null)
						continue;
					int count = 0;
					for (List<String> l : ALERTS.values())
						count += l.contains(id) ? 1 : 0;
					String price = "";
					for (Map<String, Object> p : slotProducts(slot))
						if (p.get("productid").equals(id))
							price = (String) p.get("price");
					rows.add(productRow(id, "marketprice", ShopActions.product(id).get("price"), "price", price,
							"alerttime", new SimpleDateFormat("HH:mm").format(new Date((Long) slot.get("start"))),
							"alertcount", String.valueOf(count), "alert", "1"));
				}
				return StubServer.map("productlist", ShopActions.page(rows, r));
			}
		});

		// The price of a data package of amount MB.
		StubServer.action("gettraffic", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Object price = ((Map<String, Object>) seed.get("traffic")).get(r.param("amount", ""));
				if (price == null)
					throw new StubServer.Fail("没有这个流量包");
				return StubServer.map("amount", price);
			}
		});

		// Records a phone credit (type 0) or data (type 1) recharge of a mobile number as a pending,
		// unpaid order and hands it to WeChat (paytype 0) or Alipay (1); anything else: status 404.
		StubServer.action("recharge", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser(), type = r.param("type", ""), paytype = r.param("paytype", "");
				String account = r.param("account", ""), amount = r.param("amount", "");
				boolean known = "0".equals(type) ? ((List<Object>) seed.get("recharge")).contains(amount)
						: "1".equals(type) && ((Map<String, Object>) seed.get("traffic")).containsValue(amount);
				if (!known || !account.matches("1\\d{10}") || !("0".equals(paytype) || "1".equals(paytype)))
					return StubServer.map("code", 0, "msg", "充值信息不正确", "status", "404");
				String id = String.valueOf(++lastRecharge);
				RECHARGES.add(StubServer.map("id", id, "userid", userId, "type", type, "paytype", paytype, "account",
						account, "amount", amount, "status", "0"));
				return StubServer.map("status", "0", "result", payRequest("recharge", id, userId, amount, paytype));
			}
		});

		// The user's coupons: status 0 usable, 1 used, 2 expired.
		StubServer.action("getmycoupon", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				return StubServer.map("couponlist", myCoupons(r.needUser()));
			}
		});

		// The coupons still valid to claim: status 0 not claimed, 1 claimed by this user.
		StubServer.action("getcouponlist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.userId(), today = now("yyyy-MM-dd");
				List<Object> rows = new ArrayList<Object>();
				for (Map<String, Object> c : seedList("coupons"))
					if (((String) c.get("datetime")).compareTo(today) >= 0) {
						Map<String, Object> row = StubServer.map();
						row.putAll(c);
						row.put("status", userId != null && claimed(userId, (String) c.get("id")) ? "1" : "0");
						rows.add(row);
					}
				return StubServer.map("couponlist", rows);
			}
		});

		// Claims a valid coupon once.
		StubServer.action("receivecoupon", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				Map<String, Object> c = find("coupons", r.param("couponid", ""));
				if (c == null || ((String) c.get("datetime")).compareTo(now("yyyy-MM-dd")) < 0)
					throw new StubServer.Fail("优惠券不存在或已过期");
				if (claimed(userId, (String) c.get("id")))
					throw new StubServer.Fail("您已经领取过该优惠券");
				listOf(MYCOUPONS, userId).add(StubServer.map("id", c.get("id"), "used", Boolean.FALSE));
				return StubServer.map("msg", "领取成功");
			}
		});

		// Followed (type 0) or collected (type 1) products.
		StubServer.action("getfollowproduct", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				List<String> ids = "1".equals(r.param("type")) ? listOf(COLLECTIONS, userId)
						: AccountActions.ids(AccountActions.user(userId), "followproducts");
				List<Object> rows = new ArrayList<Object>();
				for (String id : ids)
					if (ShopActions.product(id) != null)
						rows.add(productRow(id));
				return StubServer.map("productlist", ShopActions.page(rows, r));
			}
		});

		// Followed stores (StoreActions), tag "1" with products on promotion, "2" with coupons, "3" both.
		StubServer.action("getfollowshop", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<Object> rows = new ArrayList<Object>();
				for (String id : AccountActions.ids(AccountActions.user(r.needUser()), "followshops")) {
					Map<String, Object> s = StoreActions.shop(id);
					if (s == null)
						continue;
					int tag = ("0".equals(StoreActions.counts(id).get("promotion")) ? 0 : 1) + (shopCoupons(id).isEmpty() ? 0 : 2);
					rows.add(StubServer.map("id", id, "name", s.get("name"), "imagepath", s.get("imagepath"), "follow",
							String.valueOf(StoreActions.followers(id)), "tag", String.valueOf(tag)));
				}
				return StubServer.map("shoplist", ShopActions.page(rows, r));
			}
		});

		// Followed people.
		StubServer.action("getFollowMembers", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<Object> rows = new ArrayList<Object>();
				for (String id : AccountActions.ids(AccountActions.user(r.needUser()), "followmembers")) {
					Map<String, Object> u = AccountActions.user(id);
					if (u != null)
						rows.add(StubServer.map("id", id, "nickname", u.get("nickname"), "headphoto", u.get("headphoto"),
								"level", Integer.valueOf(str(u.get("level"))), "sign", u.get("sign")));
				}
				return StubServer.map("followList", rows);
			}
		});

		// The user's messages, newest first.
		StubServer.action("getmessagelist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(listOf(MESSAGES, r.needUser()));
				Collections.sort(all, new java.util.Comparator<Map<String, Object>>() {
					@Override
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return str(b.get("datetime")).compareTo(str(a.get("datetime")));
					}
				});
				return StubServer.map("messagelist", ShopActions.page(all, r));
			}
		});

		// Deletes one of the user's messages.
		StubServer.action("deletemessage", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				for (Iterator<Map<String, Object>> it = listOf(MESSAGES, r.needUser()).iterator(); it.hasNext();)
					if (it.next().get("id").equals(r.param("msgid"))) {
						it.remove();
						return StubServer.map("msg", "已删除");
					}
				throw new StubServer.Fail("消息不存在");
			}
		});
	}

	/** The user's claimed coupons, each with its status (getmycoupon). */
	static List<Map<String, Object>> myCoupons(String userId) {
		String today = now("yyyy-MM-dd");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> mine : listOf(MYCOUPONS, userId)) {
			Map<String, Object> c = StubServer.map();
			c.putAll(find("coupons", (String) mine.get("id")));
			c.put("status", Boolean.TRUE.equals(mine.get("used")) ? "1"
					: ((String) c.get("datetime")).compareTo(today) < 0 ? "2" : "0");
			rows.add(c);
		}
		return rows;
	}

	/** The user's usable coupons of a shop whose goods in an order (shops: yuan by shop id) reach their threshold. */
	static List<Map<String, Object>> orderCoupons(String userId, Map<String, Object> shops) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : myCoupons(userId))
			if ("0".equals(c.get("status")) && shops.containsKey(c.get("shopid"))
					&& (Double) shops.get(c.get("shopid")) >= parse(str(c.get("threshold"))))
				rows.add(c);
		return rows;
	}

	static boolean claimed(String userId, String couponId) {
		for (Map<String, Object> m : listOf(MYCOUPONS, userId))
			if (m.get("id").equals(couponId))
				return true;
		return false;
	}
}
