/*
 * Builds one request per server action and passes it to the post or postTest helper that HttpUtil
 * gets from HttpBase; the response body reaches the caller as a String through the xUtils
 * RequestCallBack. Each static method either creates a fresh RequestParams or adds to one the
 * caller has already filled, and always sets the acttype query parameter that names the server
 * action. Most methods also add a userid read from the BaseApplication singleton at the moment of
 * the call, so the current user must be set before those methods run. The class declares no
 * fields, so nothing is shared between calls except that singleton.
 */
package com.selnotec.http;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selnotec.activity.base.BaseApplication;

/**
 * Every member is a static void method and there are no fields, so callers never create an
 * instance; results come back only through the callback each method receives.
 */
public class HttpUtil extends HttpBase {
	/**
	 * 获取验证码
	 * 
	 * @param phoneNum
	 *            电话号码
	 */
	public static void getVCode(String phoneNum, RequestCallBack<String> cb) {
		// A new params object is built on each call, so nothing from an earlier request carries
		// over. Only acttype and username are sent, with no userid, so this can run before anyone
		// has logged in.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getsmscode");
		// trim removes surrounding whitespace, so " 12345 " is sent as "12345". A null phoneNum
		// throws NullPointerException here, before any request is sent.
		params.addQueryStringParameter("username", phoneNum.trim());
		post(params, cb);
	}

	// 短信
	public static void getCaptcha(String phoneNum, RequestCallBack<String> cb) {
		// Same shape as getVCode. The two requests differ only in the acttype value, so that
		// string alone tells the server which action is wanted.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getcaptcha");
		params.addQueryStringParameter("username", phoneNum.trim());
		// Also trims the number, and a null phoneNum throws NullPointerException on the line
		// above.
		post(params, cb);
	}

	/**
	 * 注册接口
	 * 
	 * @param params
	 * @param cb
	 */
	public static void register(RequestParams params, RequestCallBack<String> cb) {
		// The caller's params must already hold every registration field, because only acttype is
		// added here. The object is changed in place, so pass a new RequestParams for each attempt
		// instead of reusing one.
		params.addQueryStringParameter("acttype", "userregister");
		post(params, cb);
	}

	/**
	 * 登录接口
	 * 
	 * @param phoneNum
	 *            电话号
	 * @param pwd
	 *            密码
	 */
	public static void login(String phoneNum, String pwd,
			RequestCallBack<String> cb) {
		// Unlike getVCode and getCaptcha, this method does not trim the number, so stray spaces
		// reach the server unchanged. Trim before calling if both flows must send the same value.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "userlogin");
		params.addQueryStringParameter("username", phoneNum);
		// The password is sent exactly as passed in. This method applies no transformation to it.
		params.addQueryStringParameter("password", pwd);
		post(params, cb);
	}

	/**
	 * 忘记密码
	 * 
	 * @param params
	 * @param cb
	 */
	public static void updatePassword(RequestParams params,
			RequestCallBack<String> cb) {
		// No userid is added. The account therefore has to be identified by fields the caller has
		// already placed in params.
		params.addQueryStringParameter("acttype", "updatepassword");
		post(params, cb);
	}

	/** 更改用户信息 */
	public static void updataUser(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "userupdate");
		// getUserId_2 is read when this statement runs. A user change after the request is built
		// does not alter the id already stored in params.
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * Uses the same acttype value as uploadImage but goes through post, not postTest. The files or
	 * fields to upload must already be in params.
	 */
	public static void upFile(RequestParams params, RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "upfilelist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * The userid is read at call time. Call this before clearing the stored user, or the request
	 * will not carry the id of the session being closed.
	 */
	public static void loginOut(RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "userlogout");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * BBS 首页
	 * 
	 * @param cb
	 */
	public static void getBbsHomeList(RequestCallBack<String> cb) {
		// Takes no arguments beyond the callback. The only user-specific part of the request is
		// the userid from the application singleton.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getforumlist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * 充值广告接口
	 * 
	 * @param cb
	 */
	public static void getRechargeAdList(RequestCallBack<String> cb) {
		// The request carries nothing but acttype, so every caller sends an identical request
		// whoever is logged in.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getrechargeadlist");
		post(params, cb);
	}

	/** 加入圈子 */
	public static void joinCircle(RequestParams params,
			RequestCallBack<String> cb) {
		// The circle to join must already be in params under whatever key the server expects. This
		// method adds only acttype and userid.
		params.addQueryStringParameter("acttype", "importcircle");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * Creates its own params, so the caller cannot add filters or paging to this request.
	 */
	public static void getAllCircle(RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getallcirclelist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * circleid is passed through without any check. An empty or null id is handed straight to
	 * addQueryStringParameter.
	 */
	public static void signCircle(String circleid, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "signcircle");
		params.addQueryStringParameter("circleid", circleid);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * The message id goes under the key msgid alongside the current userid. Only these two and
	 * acttype are sent.
	 */
	public static void getNickHeadList(String msgid, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getnickheadlist");
		params.addQueryStringParameter("msgid", msgid);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * Uses the same parameter key, circleid, as signCircle. Only the acttype differs between the
	 * two requests.
	 */
	public static void getCircleDetail(String circleid,
			RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getcircleinfo");
		params.addQueryStringParameter("circleid", circleid);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * Paging or circle filters must be supplied by the caller in params. This method only tags the
	 * request with the action and the current user.
	 */
	public static void getTopicList(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "gettopiclist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * The topic id is sent under the key topicid. deleteTopic and rewardHost use the same key with
	 * a different acttype.
	 */
	public static void getTopicDetail(String topicid, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "gettopicinfo");
		params.addQueryStringParameter("topicid", topicid);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * Sends only the topic id and user. Any amount or other detail for the reward would have to
	 * come from a different method, since this one takes no params object.
	 */
	public static void rewardHost(String topicid, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "rewardhost");
		params.addQueryStringParameter("topicid", topicid);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * Mirrors getTopicDetail, but for a single reply keyed by replyid.
	 */
	public static void getReplyDetail(String replyid, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getreplyinfo");
		params.addQueryStringParameter("replyid", replyid);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * The caller supplies which topic and page to list. Calling twice with the same params object
	 * would run addQueryStringParameter twice on it, so build a new one per request.
	 */
	public static void getReplyList(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "getreplylist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * Same pattern as getReplyList. Only the acttype distinguishes a list of replies to a reply
	 * from a list of replies to a topic.
	 */
	public static void getReplyToReplyList(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "getreplytoreplylist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * 回复贴子接口
	 * 
	 * @param params
	 * @param cb
	 */
	public static void replyTopic(RequestParams params,
			RequestCallBack<String> cb) {
		// Reply text and target topic must already be in params. The caller's object is modified
		// in place by these additions.
		params.addQueryStringParameter("acttype", "replytopic");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * Like replyTopic, this relies on the caller to have put the reply identifier into params.
	 */
	public static void assistReply(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "assistreply");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * The parent reply and text come from the caller. Here only acttype and the current userid are
	 * appended.
	 */
	public static void replyToReply(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "replytoreply");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * Topic content, and any attached files, must be in params before the call. This method adds
	 * nothing else.
	 */
	public static void addTopic(RequestParams params, RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "addtopic");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * Only acttype is added here, with no userid. Whatever identifies whose topics to list must
	 * already be in params.
	 */
	public static void getMyTopicList(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "getmytopiclist");
		post(params, cb);
	}

	/**
	 * The method name says Fight, while the acttype says match. Only the acttype string reaches
	 * the server.
	 */
	public static void getFightAdsList(RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getmatchadlist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * Filters and paging come from params. As with the other match methods, the action is named in
	 * acttype with match wording.
	 */
	public static void getFightList(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "getmatchlist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * The id is sent under the key matchid, matching the wording of the acttype rather than the
	 * method name.
	 */
	public static void getFightDetail(String matchid, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getmatchinfo");
		params.addQueryStringParameter("matchid", matchid);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * All details of the new match must already be in params. Only acttype and userid are
	 * appended.
	 */
	public static void addFight(RequestParams params, RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "addmatch");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * Builds its own params, so no filtering is possible from the caller.
	 */
	public static void getFightCateList(RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getmatchcatelist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * The acttype asks for a product category list, even though the method name is the more
	 * general getCategoryList.
	 */
	public static void getCategoryList(RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getprocatelist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * Takes only the callback. The request is identified by acttype and the current userid alone.
	 */
	public static void getHomeList(RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "gethomelist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void addFeedBack(RequestParams params,
			RequestCallBack<String> cb) {
		// The feedback content must already be in params. This method tags it with the action and
		// the user.
		params.addQueryStringParameter("acttype", "addfeedback");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * type is forwarded unchanged under the key type. This method neither checks its value nor
	 * trims it.
	 */
	public static void checkValidate(String type, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "checkvalidate");
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * Pairs with checkValidate, but the caller supplies the data and any files in params.
	 */
	public static void uploadValidate(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "uploadvalidate");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void doRecharge(RequestParams params,
			RequestCallBack<String> cb) {
		// Amount and payment fields come from the caller. The three recharge methods differ only
		// in their acttype value.
		params.addQueryStringParameter("acttype", "dorecharge");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void balanceRecharge(RequestParams params,
			RequestCallBack<String> cb) {
		// Same shape as doRecharge, but with the acttype balancerecharge.
		params.addQueryStringParameter("acttype", "balancerecharge");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void telRecharge(RequestParams params,
			RequestCallBack<String> cb) {
		// The acttype sent is plain recharge, not a name built from the method name. Keep the
		// exact string if this is edited.
		params.addQueryStringParameter("acttype", "recharge");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void checkUpdate(RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// Sends the current userid with the update check, so the request differs per logged-in
		// user.
		params.addQueryStringParameter("acttype", "checkupdate");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getReviewList(RequestParams params,
			RequestCallBack<String> cb) {
		// Which product, and which page of reviews, must already be in params.
		params.addQueryStringParameter("acttype", "getreviewlist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getProductList(RequestParams params,
			RequestCallBack<String> cb) {
		// Category, sort and paging filters are the caller's job. Only acttype and userid are
		// added here.
		params.addQueryStringParameter("acttype", "getproductlist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getHotCityList(RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// Fixed request with no caller input apart from the callback.
		params.addQueryStringParameter("acttype", "gethotcitylist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void deleteTopic(String topicid, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// Sends the topic id and current userid. Whether the user may delete the topic is left to
		// the server response.
		params.addQueryStringParameter("acttype", "deletetopic");
		params.addQueryStringParameter("topicid", topicid);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void deleteReply(String replyid, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// Same pattern as deleteTopic, keyed by replyid.
		params.addQueryStringParameter("acttype", "deletereply");
		params.addQueryStringParameter("replyid", replyid);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getGoodsDetail(String productid, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// The method name says goods, but the acttype says product. The id goes under productid.
		params.addQueryStringParameter("acttype", "getproductinfo");
		params.addQueryStringParameter("productid", productid);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());

		post(params, cb);
	}

	public static void followProduct(String productid, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// Sends the same productid key as getGoodsDetail and differs only in the acttype.
		params.addQueryStringParameter("acttype", "followproduct");
		params.addQueryStringParameter("productid", productid);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());

		post(params, cb);
	}

	// 立即购买
	public static void freeBuyNowProduct(String productid,
			RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// The acttype is orderfreeproduct, not a buy-now name. Only productid and userid are sent,
		// so no quantity or address travels with this request.
		params.addQueryStringParameter("acttype", "orderfreeproduct");
		params.addQueryStringParameter("productid", productid);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);

	}

	public static void addToCart(RequestParams params, RequestCallBack<String> cb) {
		// Product, quantity and any options must already be in params before this call.
		params.addQueryStringParameter("acttype", "addtocart");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * Builds its own params. The cart is identified only by the current userid.
	 */
	public static void getCartsList(RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getcartslist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void deleteShopCart(String cartids, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// cartids is a single string. To remove several cart entries, the caller must already have
		// combined them into this one value.
		params.addQueryStringParameter("acttype", "deletecart");
		params.addQueryStringParameter("cartids", cartids);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getStock(RequestParams params, RequestCallBack<String> cb) {
		// Which product or options to look up must already be in params.
		params.addQueryStringParameter("acttype", "getstock");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void confirmGoods(String cartids, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// Uses the same single-string cartids parameter as deleteShopCart, so the caller combines
		// several ids the same way.
		params.addQueryStringParameter("acttype", "confirmgoods");
		params.addQueryStringParameter("cartids", cartids);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getAddressList(RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// The address methods use receiver wording in their acttype values, for example
		// getreceiverlist here.
		params.addQueryStringParameter("acttype", "getreceiverlist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void addAddress(RequestParams params, RequestCallBack<String> cb) {
		// Every address field comes from the caller's params. This method adds only the action and
		// the user.
		params.addQueryStringParameter("acttype", "addreceiver");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void updateAddress(RequestParams params,
			RequestCallBack<String> cb) {
		// The caller's params must also identify which address to change, since no id parameter is
		// added here.
		params.addQueryStringParameter("acttype", "updatereceiver");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void deleteAddress(String receiverid, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// The address id is sent under the key receiverid, matching the receiver wording of the
		// other address actions.
		params.addQueryStringParameter("acttype", "deletereceiver");
		params.addQueryStringParameter("receiverid", receiverid);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void confirmOrder(RequestParams params,
			RequestCallBack<String> cb) {
		// The order contents, such as the cart or address chosen earlier, must be in params. Only
		// acttype and userid are added.
		params.addQueryStringParameter("acttype", "confirmorder");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void reportTopic(RequestParams params,
			RequestCallBack<String> cb) {
		// The topic and reason for the report come from the caller in params.
		params.addQueryStringParameter("acttype", "reporttopic");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void verifiCationCode(String pcode, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// The argument named pcode is sent under the key code. Only these two values, acttype and
		// userid, reach the server.
		params.addQueryStringParameter("acttype", "verificationcode");
		params.addQueryStringParameter("code", pcode);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	// 获取余额
	public static void getMyBalance(RequestCallBack<String> cb) {
		// Takes only the callback, so the balance request is scoped solely by the current userid.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getmybalance");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getFinanceList(RequestParams params,
			RequestCallBack<String> cb) {
		// Paging or date filters must be supplied in params by the caller.
		params.addQueryStringParameter("acttype", "getfinancelist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void withdrawMoney(RequestParams params,
			RequestCallBack<String> cb) {
		// The acttype sent is docash, not a name built from withdrawMoney. The amount and account
		// details come from params.
		params.addQueryStringParameter("acttype", "docash");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getMyPoint(RequestParams params, RequestCallBack<String> cb) {
		// Unlike getMyBalance, this takes a params object, so paging or filters can be passed in.
		params.addQueryStringParameter("acttype", "getmypoint");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getMyCoupon(RequestParams params, RequestCallBack<String> cb) {
		// Same pattern as getMyPoint. getCouponList below differs only in its acttype.
		params.addQueryStringParameter("acttype", "getmycoupon");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getCouponList(RequestParams params,
			RequestCallBack<String> cb) {
		// The caller supplies any filters. getMyCoupon uses the same shape with a different
		// acttype.
		params.addQueryStringParameter("acttype", "getcouponlist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getFollowProduct(RequestParams params,
			RequestCallBack<String> cb) {
		// Paging must be in params. getFollowShop differs only in its acttype.
		params.addQueryStringParameter("acttype", "getfollowproduct");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getFollowShop(RequestParams params,
			RequestCallBack<String> cb) {
		// Mirrors getFollowProduct for followed shops.
		params.addQueryStringParameter("acttype", "getfollowshop");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getMyInfo(RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// Fixed request whose only user-specific value is the userid.
		params.addQueryStringParameter("acttype", "getmyinfo");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getOrderList(RequestParams params,
			RequestCallBack<String> cb) {
		// Order status and paging filters are expected in params.
		params.addQueryStringParameter("acttype", "getorderlist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void updateOrder(RequestParams params,
			RequestCallBack<String> cb) {
		// Which order to update, and how, must be in params. Only acttype and userid are added
		// here.
		params.addQueryStringParameter("acttype", "updateorder");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getPointList(RequestParams params,
			RequestCallBack<String> cb) {
		// The acttype is getpointprolist, a product list, rather than a list of point records.
		params.addQueryStringParameter("acttype", "getpointprolist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getHotProList(RequestParams params,
			RequestCallBack<String> cb) {
		// Same shape as the other product list methods. Only the acttype differs.
		params.addQueryStringParameter("acttype", "gethotprolist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getFreeProList(RequestParams params,
			RequestCallBack<String> cb) {
		// Paging comes from params. The request is otherwise identical to getHotProList apart from
		// its acttype.
		params.addQueryStringParameter("acttype", "getfreeprolist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getReturnProList(RequestParams params,
			RequestCallBack<String> cb) {
		// Same pattern again, with the acttype getreturnprolist.
		params.addQueryStringParameter("acttype", "getreturnprolist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getOrderDetail(String orderno, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// The order number travels under orderno. deleteOrder and getDeliveryList use the same
		// key.
		params.addQueryStringParameter("acttype", "getorderinfo");
		params.addQueryStringParameter("orderno", orderno);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void changePoint(RequestParams params,
			RequestCallBack<String> cb) {
		// What to exchange must be in params. This adds only the action and the current user.
		params.addQueryStringParameter("acttype", "changepoint");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void deleteOrder(String orderno, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// Shares the orderno key with getOrderDetail and differs only in its acttype.
		params.addQueryStringParameter("acttype", "deleteorder");
		params.addQueryStringParameter("orderno", orderno);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getDeliveryList(String orderno, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// Same orderno key again. The acttype asks for delivery records of that order.
		params.addQueryStringParameter("acttype", "getdeliverylist");
		params.addQueryStringParameter("orderno", orderno);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getReturnInfo(String returnid, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// The return record is identified by returnid together with the current userid.
		params.addQueryStringParameter("acttype", "getreturninfo");
		params.addQueryStringParameter("returnid", returnid);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void getShopCateList(String shopid, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// Sends only the shop id, with no userid, so the request is the same for every user.
		params.addQueryStringParameter("acttype", "getshopcatelist");
		params.addQueryStringParameter("shopid", shopid);
		post(params, cb);
	}

	public static void getShopList(RequestParams params, RequestCallBack<String> cb) {
		// Adds only acttype. Any location, category or user filter must already be in params.
		params.addQueryStringParameter("acttype", "getshoplist");
		post(params, cb);
	}

	/**
	 * 领取优惠券
	 * 
	 * @param couponid
	 * @param cb
	 */
	public static void receiveCoupon(String couponid, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// The coupon id goes under couponid. The server links it to the user through the userid
		// added next.
		params.addQueryStringParameter("acttype", "receivecoupon");
		params.addQueryStringParameter("couponid", couponid);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * 商户信息
	 * 
	 * @param shopid
	 * @param cb
	 */
	public static void getShopInfo(String shopid, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getshopinfo");
		// userid is added before shopid here, while most other methods add their own id first.
		// Keep this order if the exact query string matters.
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		params.addQueryStringParameter("shopid", shopid);
		post(params, cb);
	}

	/**
	 * 商铺关注
	 * 
	 * @param shopid
	 * @param cb
	 */
	public static void followShop(String shopid, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "followshop");
		// Uses the same shopid key as getShopInfo, with a different acttype.
		params.addQueryStringParameter("shopid", shopid);
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * 商品列表接口
	 * 
	 * @param params
	 * @param cb
	 */
	public static void getShopProList(RequestParams params,
			RequestCallBack<String> cb) {
		// No userid is added. The shop and paging must be in params.
		params.addQueryStringParameter("acttype", "getshopprolist");
		post(params, cb);
	}

	/**
	 * 查看商铺营业执照照片
	 * 
	 * @param shopid
	 * @param cb
	 */
	public static void getCompanyLicense(String shopid, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// Sends only the shop id and no userid.
		params.addQueryStringParameter("acttype", "getcompanylicense");
		params.addQueryStringParameter("shopid", shopid);
		post(params, cb);
	}

	/**
	 * 获取流量
	 * 
	 * @param amount
	 * @param cb
	 */
	public static void getTraffic(String amount, RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "gettraffic");
		// amount is forwarded as a String without parsing or range checks.
		params.addQueryStringParameter("amount", amount);
		post(params, cb);
	}

	/**
	 * 秒杀接口
	 * 
	 * @param params
	 * @param cb
	 */
	public static void getSeckillProList(RequestParams params,
			RequestCallBack<String> cb) {
		// The time slot and paging for the seckill list must be supplied in params.
		params.addQueryStringParameter("acttype", "getseckillprolist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * 关注闹铃
	 * 
	 * @param params
	 * @param cb
	 */
	public static void setAlert(RequestParams params, RequestCallBack<String> cb) {
		// Which product and time to set the alert for must already be in params.
		params.addQueryStringParameter("acttype", "setalert");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * 我的闹铃
	 * 
	 * @param params
	 * @param cb
	 */
	public static void getMyAlertList(RequestParams params,
			RequestCallBack<String> cb) {
		// Paging comes from params. The user is identified by the userid added here.
		params.addQueryStringParameter("acttype", "getmyalertlist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * 品牌专区接口
	 * 
	 * @param params
	 * @param cb
	 */
	public static void getBrandProList(RequestParams params,
			RequestCallBack<String> cb) {
		// Brand and paging filters are the caller's job. Only acttype and userid are appended.
		params.addQueryStringParameter("acttype", "getbrandprolist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * 系统消息
	 * 
	 * @param params
	 * @param cb
	 */
	public static void getMessageList(RequestParams params,
			RequestCallBack<String> cb) {
		// Paging and message type, if any, come from params.
		params.addQueryStringParameter("acttype", "getmessagelist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * 我要应援
	 * 
	 * @param params
	 * @param cb
	 */
	public static void payMatch(RequestParams params, RequestCallBack<String> cb) {
		// Match id and amount must already be in params. This method adds only the action and the
		// user.
		params.addQueryStringParameter("acttype", "paymatch");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * 发表评论
	 * 
	 * @param params
	 * @param cb
	 */
	public static void saveReview(RequestParams params,
			RequestCallBack<String> cb) {
		// Review content and the target item must already be in params.
		params.addQueryStringParameter("acttype", "savereview");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	public static void orderPay(RequestParams params, RequestCallBack<String> cb) {
		// Order number and payment method are expected in params. This method adds nothing beyond
		// acttype and userid.
		params.addQueryStringParameter("acttype", "orderpay");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * 添加银行卡
	 * 
	 * @param params
	 * @param cb
	 */
	public static void addBank(RequestParams params, RequestCallBack<String> cb) {
		// All card details come from params. Only the action and user id are added here.
		params.addQueryStringParameter("acttype", "addbank");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * 删除系统消息
	 * 
	 * @param msgid
	 * @param cb
	 */
	public static void deleteMessage(String msgid, RequestCallBack<String> cb) {
		// Like getShopInfo, this adds userid before its own id, msgid.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "deletemessage");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		params.addQueryStringParameter("msgid", msgid);
		post(params, cb);
	}

	/**
	 * 删除银行卡
	 * 
	 * @param bankid
	 * @param cb
	 */
	public static void deleteBank(String bankid, RequestCallBack<String> cb) {
		// Same ordering as deleteMessage, with the card id under bankid.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "deletebank");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		params.addQueryStringParameter("bankid", bankid);
		post(params, cb);
	}

	/**
	 * 秒杀时间段列表
	 * 
	 * @param cb
	 */
	public static void getSecKillTimeList(RequestCallBack<String> cb) {
		// Takes no user id, so every caller sends the same request.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getseckilltimelist");
		post(params, cb);
	}

	/**
	 * Unlike getMyBankList below, this sends no userid, so the list is not tied to the current
	 * user.
	 */
	public static void getBankList(RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getbanklist");
		post(params, cb);
	}

	/**
	 * Adds the current userid, which is the only difference from getBankList apart from the
	 * acttype.
	 */
	public static void getMyBankList(RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getmybanklist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		post(params, cb);
	}

	/**
	 * From here to the end of the class every request goes through postTest instead of post. The
	 * acttype values in this group use mixed case, such as anchormanApply, and are sent exactly as
	 * written.
	 */
	public static void anchormanApply(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "anchormanApply");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		postTest(params, cb);
	}

	/**
	 * Sends the same acttype as upFile, but through postTest. The two methods are not
	 * interchangeable if post and postTest send to different places.
	 */
	public static void uploadImage(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "upfilelist");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		postTest(params, cb);
	}

	/**
	 * Builds its own params and goes through postTest. Only acttype and userid are sent.
	 */
	public static void getLiveCategoryList(RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getLiveCategoryList");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());

		postTest(params, cb);
	}

	/**
	 * All live settings must already be in params before postTest is called.
	 */
	public static void createLive(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "createLive");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		postTest(params, cb);
	}

	/**
	 * Which live session to edit, and the new values, come from params.
	 */
	public static void editLive(RequestParams params, RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "editLive");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		postTest(params, cb);
	}

	/**
	 * Category and paging filters are expected in params.
	 */
	public static void getLiveList(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "getLiveList");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());

		postTest(params, cb);
	}

	/**
	 * Which anchor to look up must be in params. The userid added here is the viewer's own.
	 */
	public static void getAnchormanInfo(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "getAnchormanInfo");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());

		postTest(params, cb);
	}

	/**
	 * The live session id must already be in params.
	 */
	public static void getLiveDetail(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "getLiveDetail");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());

		postTest(params, cb);
	}

	/**
	 * Live id and paging come from the caller.
	 */
	public static void getCommentList(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "getCommentList");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		postTest(params, cb);
	}

	/**
	 * Comment text and live id must already be in params.
	 */
	public static void commentLive(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "commentLive");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());

		postTest(params, cb);
	}

	/**
	 * The live session to start must be identified in params. stopLive below uses the same shape.
	 */
	public static void startLive(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "startLive");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		postTest(params, cb);
	}

	/**
	 * Mirrors startLive with the acttype stopLive.
	 */
	public static void stopLive(RequestParams params, RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "stopLive");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());

		postTest(params, cb);
	}

	/**
	 * The member to follow must be in params. The userid added here is the follower.
	 */
	public static void followMember(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "followMember");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());

		postTest(params, cb);
	}

	/**
	 * Same pattern as followMember, for a live session.
	 */
	public static void followLive(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "followLive");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		postTest(params, cb);
	}

	/**
	 * Builds its own params, so no paging can be passed in.
	 */
	public static void getFollowMembers(RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getFollowMembers");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());

		postTest(params, cb);
	}

	/**
	 * Same as getFollowMembers, with the acttype getFollowLives.
	 */
	public static void getFollowLives(RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "getFollowLives");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());

		postTest(params, cb);
	}

	/**
	 * Recipient and amount must already be in params before postTest is called.
	 */
	public static void gratuity(RequestParams params, RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "gratuity");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		postTest(params, cb);
	}

	/**
	 * The forum to follow must be in params.
	 */
	public static void followForum(RequestParams params,
			RequestCallBack<String> cb) {
		params.addQueryStringParameter("acttype", "followForum");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());

		postTest(params, cb);
	}

	// 推荐相关话题
	public static void getSuggestedTopics(RequestParams params,
			RequestCallBack<String> cb) {
		// The topic or keywords used for suggestions must be in params.
		params.addQueryStringParameter("acttype", "getSuggestedTopics");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());

		postTest(params, cb);
	}

	public static void getAnchormanTips(RequestParams params,
			RequestCallBack<String> cb) {
		// Adds only acttype and no userid, so the request depends only on what the caller placed
		// in params.
		params.addQueryStringParameter("acttype", "getAnchormanTips");
		postTest(params, cb);
	}

	public static void getAllCategory(RequestCallBack<String> cb) {
		RequestParams params = new RequestParams();
		// Fixed request with only acttype, sent through postTest.
		params.addQueryStringParameter("acttype", "getAllCategory");
		postTest(params, cb);
	}

	public static void getIncomeList(RequestParams params,
			RequestCallBack<String> cb) {
		// Date range or paging for the income list must be in params.
		params.addQueryStringParameter("acttype", "getIncomeList");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		postTest(params, cb);
	}

	/** 邀请主播 */
	public static void inviteAnchorman(RequestCallBack<String> cb) {
		// Takes only the callback. The sole user-specific value sent is the current userid.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("acttype", "inviteAnchorman");
		params.addQueryStringParameter("userid", BaseApplication.getInstance()
				.getUserId_2());
		postTest(params, cb);
	}
}
