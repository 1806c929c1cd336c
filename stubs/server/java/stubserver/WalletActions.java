// Part of the backend replacement: the wallet (balance, bills, commissions, top ups, bank cards,
// withdrawals), shop and anchorman applications and the shop owner's check of a customer's code.
// Seed: stubserver/wallet.json. The application states are written into the user's record
// (shopstatus/alert, anchorman), which getmyinfo and getAnchormanInfo answer from.
package stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WalletActions {

	static Map<String, Object> wallet;
	/** userid -> balance in yuan. */
	static final Map<String, BigDecimal> BALANCES = new HashMap<String, BigDecimal>();
	/** Recharge orders {orderno, userid, amount, paytype, status "0" unpaid / "1" paid}. */
	static final List<Map<String, Object>> RECHARGES = new ArrayList<Map<String, Object>>();
	/** Withdrawals {userid, amount, to, account, username, bank}. */
	static final List<Map<String, Object>> CASHES = new ArrayList<Map<String, Object>>();
	/** Shop applications {contid, userid, mobile, address}; anchorman ones {contentId, userid, ...}. */
	static final List<Map<String, Object>> SHOP_APPS = new ArrayList<Map<String, Object>>();
	static final List<Map<String, Object>> ANCHOR_APPS = new ArrayList<Map<String, Object>>();
	private static int lastId = 100;

	public static BigDecimal balance(String userId) {
		BigDecimal b = BALANCES.get(userId);
		return b == null ? BigDecimal.ZERO.setScale(2) : b;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) wallet.get(key);
	}

	static Map<String, Object> find(String key, String field, String value) {
		for (Map<String, Object> m : list(key))
			if (String.valueOf(m.get(field)).equals(value))
				return m;
		return null;
	}

	static String next() {
		return String.valueOf(++lastId);
	}

	/** A positive amount in yuan with two decimals, or a failure reply. */
	static BigDecimal amount(StubServer.Request r, String what) {
		try {
			BigDecimal a = new BigDecimal(r.param("amount", "")).setScale(2, BigDecimal.ROUND_HALF_UP);
			if (a.signum() > 0)
				return a;
		} catch (NumberFormatException e) {
		}
		throw new StubServer.Fail(what + "金额不正确");
	}

	static String need(StubServer.Request r, String name, String what) {
		String v = r.param(name);
		if (v == null)
			throw new StubServer.Fail(what + "不能为空");
		return v;
	}

	/** A bill row: type "0" outlay, "1" income. */
	static void bill(String userId, String type, BigDecimal amount, String source, String orderno) {
		list("bills").add(0, StubServer.map("userid", userId, "type", type, "id", next(), "amount",
				amount.toPlainString(), "source", source, "datetime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "orderno", orderno));
	}

	/** The rows of one page (1-based), or none past the end. */
	static <T> List<T> page(List<T> rows, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return new ArrayList<T>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
	}

	static Map<String, Object> card(Map<String, Object> c) {
		Map<String, Object> bank = find("banks", "id", (String) c.get("bankid"));
		return StubServer.map("id", c.get("id"), "bank", bank.get("name"), "imagepath", bank.get("imagepath"),
				"cardid", c.get("account"), "username", c.get("username"));
	}

	@SuppressWarnings("unchecked")
	static void register() {
		wallet = StubServer.seed("wallet");
		for (Map.Entry<String, Object> e : ((Map<String, Object>) wallet.get("balances")).entrySet())
			BALANCES.put(e.getKey(), new BigDecimal((String) e.getValue()));

		// The balance (text) and the sum of the commissions (a number).
		StubServer.action("getmybalance", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				BigDecimal incomes = BigDecimal.ZERO;
				for (Map<String, Object> i : list("incomes"))
					if (userId.equals(i.get("userid")))
						incomes = incomes.add(new BigDecimal(String.valueOf(i.get("amount"))));
				return StubServer.map("balance", balance(userId).toPlainString(), "incomes", incomes.doubleValue());
			}
		});

		// The user's bill, newest first: type 0 outlay, 1 income.
		StubServer.action("getfinancelist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				List<Object> rows = new ArrayList<Object>();
				for (Map<String, Object> b : list("bills"))
					if (userId.equals(b.get("userid")) && b.get("type").equals(r.param("type", "0")))
						rows.add(StubServer.map("id", b.get("id"), "amount", b.get("amount"), "source",
								b.get("source"), "datetime", b.get("datetime"), "orderno", b.get("orderno")));
				return StubServer.map("billlist", page(rows, r.intParam("startpage", 1), r.intParam("pagecount", 15)));
			}
		});

		// The anchorman's commissions, newest first.
		StubServer.action("getIncomeList", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				List<Object> rows = new ArrayList<Object>();
				for (Map<String, Object> i : list("incomes"))
					if (userId.equals(i.get("userid")))
						rows.add(i);
				return StubServer.map("incomeList", page(rows, r.intParam("pageNumber", 1), r.intParam("pageSize", 15)));
			}
		});

		// Opens an unpaid top-up order and answers what the pay SDK needs: paytype 0 WeChat's
		// app-pay fields, 1 Alipay's order string under sign. The balance grows only once it is paid.
		StubServer.action("dorecharge", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				BigDecimal amount = amount(r, "充值");
				String paytype = r.param("paytype", "");
				if (!paytype.equals("0") && !paytype.equals("1"))
					throw new StubServer.Fail("暂不支持该支付方式");
				String orderno = "R" + System.currentTimeMillis() + next();
				RECHARGES.add(StubServer.map("orderno", orderno, "userid", userId, "amount", amount.toPlainString(),
						"paytype", paytype, "status", "0"));
				Map<String, Object> result;
				if (paytype.equals("0"))
					result = StubServer.map("appid", "wx-stub", "partnerid", "stub", "prepayid", orderno,
							"package", "Sign=WXPay", "noncestr", orderno,
							"timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", orderno);
				else
					result = StubServer.map("sign", "out_trade_no=\"" + orderno + "\"&subject=\"余额充值\"&total_fee=\""
							+ amount.toPlainString() + "\"");
				return StubServer.map("orderno", orderno, "result", result);
			}
		});

		// The banks a card may be added for (no user).
		StubServer.action("getbanklist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				return StubServer.map("banklist", list("banks"));
			}
		});

		// The user's cards; cardid is the card number. The card screens URL-decode this list, so the typed number
		// and holder go URL-encoded (not in addbank's answer, which the app adds to the list as it is).
		StubServer.action("getmybanklist", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				List<Object> rows = new ArrayList<Object>();
				for (Map<String, Object> c : list("cards"))
					if (userId.equals(c.get("userid"))) {
						Map<String, Object> row = card(c);
						row.put("cardid", StubServer.encode(row.get("cardid")));
						row.put("username", StubServer.encode(row.get("username")));
						rows.add(row);
					}
				return StubServer.map("banklist", rows);
			}
		});

		// bankid, account (card number), username (holder), cardid (ID number), mobile, smscode.
		StubServer.action("addbank", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				String bankid = need(r, "bankid", "开户银行");
				if (find("banks", "id", bankid) == null)
					throw new StubServer.Fail("没有这家银行");
				String account = need(r, "account", "银行卡号");
				for (Map<String, Object> c : list("cards"))
					if (userId.equals(c.get("userid")) && account.equals(c.get("account")))
						throw new StubServer.Fail("这张银行卡已添加过");
				Map<String, Object> c = StubServer.map("id", next(), "userid", userId, "bankid", bankid,
						"account", account, "username", need(r, "username", "姓名"), "idcard",
						need(r, "cardid", "身份证号码"), "mobile", need(r, "mobile", "手机号码"));
				AccountActions.checkSmsCode(r, r.param("mobile"));
				list("cards").add(c);
				return StubServer.map("msg", "添加成功", "result", card(c));
			}
		});

		StubServer.action("deletebank", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				for (Iterator<Map<String, Object>> it = list("cards").iterator(); it.hasNext();) {
					Map<String, Object> c = it.next();
					if (userId.equals(c.get("userid")) && c.get("id").equals(r.param("bankid"))) {
						it.remove();
						return StubServer.map("msg", "删除成功");
					}
				}
				throw new StubServer.Fail("没有这张银行卡");
			}
		});

		// Withdraws to one of the user's cards (bankid), or to an account typed in (type 0 WeChat,
		// 1 Alipay, 2 bank: account, username, bank); lowers the balance and bills it.
		StubServer.action("docash", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				BigDecimal amount = amount(r, "提现");
				if (amount.compareTo(BigDecimal.TEN) < 0)
					throw new StubServer.Fail("提现金额不能少于10元");
				String to;
				Map<String, Object> cash;
				if (r.param("bankid") != null) {
					Map<String, Object> c = find("cards", "id", r.param("bankid"));
					if (c == null || !userId.equals(c.get("userid")))
						throw new StubServer.Fail("没有这张银行卡");
					String account = (String) c.get("account");
					to = find("banks", "id", (String) c.get("bankid")).get("name") + " 尾号"
							+ account.substring(Math.max(0, account.length() - 4));
					cash = StubServer.map("account", account, "username", c.get("username"), "bank", to);
				} else {
					String type = r.param("type", "");
					String account = need(r, "account", "帐号");
					if (type.equals("0"))
						to = "微信 " + account;
					else if (type.equals("1"))
						to = "支付宝 " + account;
					else if (type.equals("2"))
						to = need(r, "bank", "开户银行") + " " + account;
					else
						throw new StubServer.Fail("请选择提现方式");
					cash = StubServer.map("account", account, "username", r.param("username"), "bank", r.param("bank"));
				}
				if (amount.compareTo(balance(userId)) > 0)
					throw new StubServer.Fail("余额不足");
				BALANCES.put(userId, balance(userId).subtract(amount));
				cash.put("userid", userId);
				cash.put("amount", amount.toPlainString());
				cash.put("to", to);
				CASHES.add(cash);
				bill(userId, "0", amount, "提现到" + to, "");
				return StubServer.map("msg", "提现申请已提交，" + amount.toPlainString() + "元将转入" + to);
			}
		});

		// The shop application's text (type 1, with the smscode sent to the mobile); the photos
		// follow through upfilelist type 6 with the answered contid. The user's shop state becomes
		// "1" (under review). Other types go to the area registered before (the match organiser's
		// identity, type 0).
		final StubServer.Action otherValidate = StubServer.registered("uploadvalidate");
		StubServer.action("uploadvalidate", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				if (otherValidate != null && !"1".equals(r.param("type")))
					return otherValidate.run(r);
				String userId = r.needUser();
				Map<String, Object> u = AccountActions.user(userId);
				if (!"0".equals(u.get("shopstatus")))
					throw new StubServer.Fail("您已提交过开店申请");
				Map<String, Object> app = StubServer.map("contid", next(), "userid", userId, "type", r.param("type"),
						"mobile", need(r, "mobile", "联系电话"), "address", need(r, "address", "联系地址"));
				AccountActions.checkSmsCode(r, r.param("mobile"));
				SHOP_APPS.add(app);
				u.put("shopstatus", "1");
				u.put("alert", "您的开店申请正在审核中，请耐心等待");
				return StubServer.map("msg", "提交成功", "contid", app.get("contid"));
			}
		});

		// A shop owner checks a customer's code: it must be one of the shop's and not used yet.
		StubServer.action("verificationcode", new StubServer.Action() {
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				Map<String, Object> u = AccountActions.user(r.needUser());
				if (!"2".equals(u.get("shopstatus")))
					throw new StubServer.Fail("您还没有店铺");
				for (Map<String, Object> c : list("codes"))
					if (c.get("shopid").equals(u.get("shopid")) && c.get("code").equals(r.param("code"))) {
						if (Boolean.TRUE.equals(c.get("used")))
							throw new StubServer.Fail("该验证码已使用");
						c.put("used", Boolean.TRUE);
						return StubServer.map("msg", "验证成功：" + c.get("content"));
					}
				throw new StubServer.Fail("验证码无效");
			}
		});

		// name and address come URL-encoded by the app itself (and once more by the query string);
		// smscode is the code sent to the mobile.
		// The user gets an anchorman record in state 0 (under review); the ID photos follow through
		// upfilelist type 8 with the answered contentId.
		StubServer.action("anchormanApply", new StubServer.Action() {
			@SuppressWarnings("unchecked")
			@Override
			public Map<String, Object> run(StubServer.Request r) {
				String userId = r.needUser();
				Map<String, Object> u = AccountActions.user(userId);
				Map<String, Object> a = (Map<String, Object>) u.get("anchorman");
				if (a != null && !"2".equals(String.valueOf(a.get("status"))))
					throw new StubServer.Fail("您已提交过主播申请");
				Map<String, Object> app = StubServer.map("contentId", next(), "userid", userId,
						"name", StubServer.decode(need(r, "name", "姓名")), "address", StubServer.decode(need(r, "address", "联系地址")),
						"mobile", need(r, "mobile", "电话"), "inviteCode", r.param("inviteCode"));
				AccountActions.checkSmsCode(r, r.param("mobile"));
				ANCHOR_APPS.add(app);
				u.put("anchorman", StubServer.map("id", app.get("contentId"), "status", 0, "grade", 0, "medal", 0,
						"mobile", app.get("mobile"), "address", app.get("address")));
				return StubServer.map("msg", "提交成功", "contentId", app.get("contentId"));
			}
		});
	}
}
