/*
 * Account page fragment for a signed-in or signed-out user. It shows a profile header,
 * follow/collection counters, a menu list and an optional footer strip of products. On each
 * visible resume it checks the stored user id. With no id it blanks the counters and drops cached
 * data. Otherwise it fills the header from the in-memory user info and starts two HTTP requests.
 * Their callbacks store results in myMsgJson and anchormanInfo and call addItemData, which
 * rebuilds the menu rows from both. addItemData touches beams and adapter, so initDatas must have
 * created them before any callback arrives.
 */
package com.selnotec.activity.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.LoginActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.ActionBarView;
import com.selnotec.activity.custom.HorizontalListView;
import com.selnotec.bean.AnchormanInfo;
import com.selnotec.bean.ItemBeam;
import com.selnotec.bean.ProductListInfo;
import com.selnotec.bean.UserInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.ImageLoadHelper;
import com.ydh6.sports.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends ActionBarFragment {

	/**
	 * Backs the menu ListView; shares the beams list, which addItemData clears and refills in
	 * place before notifying.
	 */
	private MyAdapter adapter;
	private List<ItemBeam> beams;
	private View userView;
	private ImageView ivHead;
	private TextView tvCoupon;
	private TextView tvMyWallet;
	private TextView tvMyPoint;
	private TextView tvEdit;
	private ListView listView;
	private LinearLayout llAttentGood;
	private LinearLayout llAttentStore;
	private LinearLayout llAllOrder;
	private LinearLayout llPeople;
	private LinearLayout llLive;
	private TextView tvNickName,tvPeople,tvLive;
	private TextView tvGoods,tvStore;
	private ImageView ivLogin;
	private ImageView ivGender;
	private TextView tvSign;
	private TextView tvLevel;
	/**
	 * Last successful getMyInfo response; its "status", "shopid" and "alert" keys decide which
	 * menu rows exist, how the store row is labelled and what tapping it does.
	 */
	private JSONObject myMsgJson; 
	/**
	 * Keeps the rejected-anchor dialog to at most one showing per fragment instance, even across
	 * repeated refreshes.
	 */
	private boolean showOnce =false;;
	private HorizontalListView horLvFavor;
	private View favorView;
	private LinearLayout llCollect;
	
	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_mine;
	}
	private LinearLayout headerView;
	/**
	 * Cached anchor record; it also acts as the request guard, since getAnchormanInfo asks the
	 * server only while this is null.
	 */
	private AnchormanInfo anchormanInfo;
	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForBoth("我的运动汇", R.drawable.icon_setting, null,
				new ActionBarView.onRightImageButtonClickListener() {

					@Override
					public void onClick() {
						getActivity().startActivity(
								AgentActivity.intentForFragment(mActivity,
										258));
					}
				});
		// Empties the left side of the action bar so only the title and the right image button
		// remain.
		mActionBar.getLeftContainer().removeAllViews();
		userView = findViewById(R.id.user_view);
		headerView = (LinearLayout) findViewById(R.id.header_view);
		tvCoupon = (TextView) findViewById(R.id.tv_my_coupon);
		tvMyWallet = (TextView) findViewById(R.id.tv_wallet);
		tvMyPoint = (TextView) findViewById(R.id.tv_point);
		tvEdit = (TextView) findViewById(R.id.tv_edit);
		ivHead = (ImageView) findViewById(R.id.iv_head);
		listView = (ListView) findViewById(R.id.listview);
		llAttentGood = (LinearLayout) findViewById(R.id.ll_attention_good);
		llAttentStore = (LinearLayout) findViewById(R.id.ll_attention_store);
		llAllOrder = (LinearLayout) findViewById(R.id.ll_all_order);
		llPeople = (LinearLayout) findViewById(R.id.ll_people, true);
		llLive = (LinearLayout) findViewById(R.id.ll_live, true);
		llCollect = (LinearLayout) findViewById(R.id.ll_collect, true);
		ivLogin = (ImageView) findViewById(R.id.iv_login_head, true);
		tvNickName = (TextView) findViewById(R.id.tv_nickname);
		tvPeople = (TextView) findViewById(R.id.tv_people_count);
		tvLive = (TextView) findViewById(R.id.tv_live_count);
		tvSign = (TextView) findViewById(R.id.tv_sign);
		tvLevel = (TextView) findViewById(R.id.tv_level);
		ivGender = (ImageView) findViewById(R.id.iv_gender);
		tvGoods = (TextView) findViewById(R.id.tv_goods_count);
		tvStore = (TextView) findViewById(R.id.tv_store_count);
		// Inflated without a parent because it is attached as the list footer below; it stays
		// hidden until initFavor finds at least one product.
		favorView = mInflater.inflate(R.layout.item_people_favor, null);
		horLvFavor = (HorizontalListView) favorView.findViewById(R.id.gallery_people_favor);
		
		// These order-status views are looked up with a second argument of true but get no
		// listener in initLists; onClick still routes them through its switch on view id.
		findViewById(R.id.fra_mine_wait_gain, true);// 待收货
		findViewById(R.id.fra_mine_pay, true);// 待付款
		findViewById(R.id.fra_mine_return, true);// 退换货
		findViewById(R.id.fra_wait_comment, true);// 待评论
		findViewById(R.id.fra_finished, true);// 已完成
		findViewById(R.id.fra_wait_send, true);// 待发货

		// The header is detached from the inflated layout so it can be re-added as a ListView
		// header; a view with an existing parent cannot be added to a second one.
		Run.removeFromSuperView(headerView);
		listView.addHeaderView(headerView);
		listView.addFooterView(favorView);
		favorView.setVisibility(View.GONE);
		// ListView expects header children to carry AbsListView.LayoutParams, so the params from
		// the original parent layout are replaced.
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Called from onResume. The signed-out branch does not rebuild the menu, so rows stay as last
	 * built until addItemData runs again.
	 */
	public void doRefreshView() {
		if (BaseApplication.getInstance().getUserId_2() == null) {
			ivLogin.setVisibility(View.VISIBLE);
			userView.setVisibility(View.INVISIBLE);
			tvGoods.setText("0");
			tvStore.setText("0");
			tvLive.setText("0");
			tvPeople.setText("0");
			// Clearing both caches makes the next signed-in refresh fetch fresh shop and anchor
			// data instead of reusing the previous account's.
			myMsgJson = null;
			anchormanInfo = null;
		} else {
			doGetMyInfoMsg();
			getAnchormanInfo();
			ivLogin.setVisibility(View.INVISIBLE);
			userView.setVisibility(View.VISIBLE);
			// Fills the header at once from BaseApplication's user info; the counters and menu
			// update later, when the two requests return.
			ui(0, null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fragment hidden with hide() still gets onResume, so the refresh is skipped until it is
		// actually visible.
		if (!isHidden())
			doRefreshView();
	}
	private void showDefaultDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("尊敬的用户：");
		builder.setMessage("您申请的主播信息未审核通过，请联系客服询问原因。");
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	private void getAnchormanInfo() {
		// Only one request per cached value: once a record is stored, later refreshes skip the
		// call until doRefreshView clears it on sign-out.
		if(anchormanInfo == null){
			RequestParams params = new RequestParams();
			HttpUtil.getAnchormanInfo(params, new JsonCallBack() {

				@Override
				public void onSuccess(boolean isSuccess, String msg,
						JSONObject resultObject) {
					if (isSuccess) {
						try {
							// getString throws when "anchorman" is missing; the catch leaves
							// anchormanInfo null, so the next refresh tries again.
							String anchorman = resultObject.getString("anchorman");
							anchormanInfo = new Gson().fromJson(anchorman, AnchormanInfo.class);
							if(anchormanInfo != null){
								addItemData();
								// Status 2 adds no live row in addItemData and triggers the notice
								// dialog, for example on the first refresh after a rejected
								// application.
								if(anchormanInfo.getStatus() == 2 && !showOnce){
									showDefaultDialog();
									showOnce = true;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	private void doGetMyInfoMsg() {
		// Unlike the anchor request, this one runs on every signed-in refresh, so the counters and
		// shop status follow server changes.
		HttpUtil.getMyInfo(new JsonCallBack() {

			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				if (isSuccess) {
					try {
						// optString returns an empty string for a missing key, so an absent
						// counter shows blank rather than "0".
						tvGoods.setText(resultObject.optString("procount"));
						tvStore.setText(resultObject.optString("shopcount"));
						tvPeople.setText(resultObject.optString("memberCount"));
						tvLive.setText(resultObject.optString("liveCount"));
						// initFavor treats an absent "productlist" as an empty list. If it throws,
						// the empty catch below stops that before myMsgJson is stored.
						// The counters set above stay, but the menu is not rebuilt.
						initFavor(resultObject);
						myMsgJson = resultObject;
						addItemData();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Rebuilds the footer strip with a new adapter each call, replacing any earlier product list.
	 */
	private void initFavor(JSONObject resultObject) throws Exception{
		Gson gson = new Gson();
		Type lt = new TypeToken<List<ProductListInfo>>() {}.getType();     
		List<ProductListInfo> infos = gson.fromJson(resultObject.optString("productlist"), lt); 
		if (infos == null)
			infos = new ArrayList<ProductListInfo>();
		FavorAdapter adapter = new FavorAdapter(mActivity, infos);
		horLvFavor.setAdapter(adapter);
		// With zero products the whole footer is hidden instead of showing an empty strip.
		if(infos.size() <=0)
			favorView.setVisibility(View.GONE);
		else
			favorView.setVisibility(View.VISIBLE);
	}

	@Override
	public void initLists(Bundle savedInstanceState) {
		// Only these eight views are wired here; llPeople, llLive, llCollect and ivLogin are
		// matched in onClick but receive no listener in this method.
		tvEdit.setOnClickListener(this);
		ivHead.setOnClickListener(this);
		tvCoupon.setOnClickListener(this);
		tvMyPoint.setOnClickListener(this);
		tvMyWallet.setOnClickListener(this);
		llAttentGood.setOnClickListener(this);
		llAttentStore.setOnClickListener(this);
		llAllOrder.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity first; anything not matched falls through to the switch on
		// view id.
		if (v == llPeople)
			startActivity(AgentActivity.intentForFragment(mActivity, 276)
					.putExtra("com.qianseit.westore.EXTRA_DATA", "关注个人"));
		else if (v == llLive){
			startActivity(AgentActivity.intentForFragment(mActivity, 276)
					.putExtra("com.qianseit.westore.EXTRA_DATA", "关注直播"));}
		else if (v == ivHead) {
		} else if (v == tvCoupon) {
			startActivity(AgentActivity.intentForFragment(mActivity,
					261));
		} else if (v == tvMyPoint) {
			startActivity(AgentActivity.intentForFragment(mActivity,
					262));
		} else if (v == tvMyWallet) {
			startActivity(AgentActivity.intentForFragment(mActivity,
					263));
		} else if (v == tvEdit) {
			startActivity(AgentActivity.intentForFragment(mActivity,
					275));
		} else if (v == llAttentGood) {
			startActivity(AgentActivity
					.intentForFragment(mActivity,
							276).putExtra(
							"com.qianseit.westore.EXTRA_DATA",
							getString(R.string.attention_goods)));
		} else if (v == llAttentStore) {
			startActivity(AgentActivity
					.intentForFragment(mActivity,
							276).putExtra(
							"com.qianseit.westore.EXTRA_DATA",
							getString(R.string.attention_store)));
		} else if (v == llCollect) {
			startActivity(AgentActivity
					.intentForFragment(mActivity,
							277));
		}else if (v == llAllOrder) {
			startActivity(AgentActivity.intentForFragment(mActivity,
					278));
		} else if (v == ivLogin) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			// All order-status buttons except returns open the same fragment as "all orders",
			// differing only in the extra value: pay gives "1", wait send "2", wait gain "3",
			// finished "4", wait comment "5".
			switch (v.getId()) {
			case R.id.fra_mine_wait_gain:
				startActivity(AgentActivity.intentForFragment(mActivity,
						278).putExtra(
						"com.qianseit.westore.EXTRA_VALUE", "3"));
				break;
			case R.id.fra_mine_pay:
				startActivity(AgentActivity.intentForFragment(mActivity,
						278).putExtra(
						"com.qianseit.westore.EXTRA_VALUE", "1"));
				break;
			case R.id.fra_wait_send:
				startActivity(AgentActivity.intentForFragment(mActivity,
						278).putExtra(
						"com.qianseit.westore.EXTRA_VALUE", "2"));
				break;
			case R.id.fra_wait_comment:
				startActivity(AgentActivity.intentForFragment(mActivity,
						278).putExtra(
						"com.qianseit.westore.EXTRA_VALUE", "5"));
				break;
			case R.id.fra_finished:
				startActivity(AgentActivity.intentForFragment(mActivity,
						278).putExtra(
						"com.qianseit.westore.EXTRA_VALUE", "4"));
				break;
			// Returns open a different fragment and pass no extra value.
			case R.id.fra_mine_return:
				startActivity(AgentActivity.intentForFragment(mActivity,
						343));
				break;
			}
		}
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		// The list and adapter are created here and shared with addItemData, which keeps mutating
		// this same list object.
		beams = new ArrayList<ItemBeam>();
		adapter = new MyAdapter(mActivity, beams);
		listView.setAdapter(adapter);
		// Builds the default rows before any server data exists: with both caches null that gives
		// wallet, open store, open live and address.
		addItemData();
	}

	/**
	 * Rebuilds every row from scratch from the two caches, so calling it after either request
	 * finishes is safe to repeat. Example: shop status "2" plus an anchor with status 1 and grade
	 * 2 gives six rows: verify code, wallet, store, my live, invite, address.
	 */
	private void addItemData() {
		beams.clear();
		if (myMsgJson != null
				&& TextUtils.equals("2", myMsgJson.optString("status")))
			beams.add(new ItemBeam(R.drawable.item_tab_1,
					R.string.check_vcode, 259));
		beams.add(new ItemBeam(R.drawable.item_tab_5,
				R.string.my_wallet, 263));
		// The "open store" row shows for every shop status. For status "2" the adapter relabels it
		// to the user's store.
		beams.add(new ItemBeam(R.drawable.item_tab_2,
				R.string.open_sotre, 274));
		// No anchor record offers the apply row; status 1 offers the live row, and the invite row
		// only when the grade is 2 or below; status 2 adds neither.
		if(anchormanInfo == null)
			beams.add(new ItemBeam(R.drawable.item_tab_4, R.string.open_live,
					372));
		else{
			if(anchormanInfo.getStatus() == 1){
				beams.add(new ItemBeam(R.drawable.item_tab_2, R.string.my_live,
						371));
				if(anchormanInfo.getGrade() <= 2){
					beams.add(new ItemBeam(R.drawable.item_tab_4, R.string.invite_anchroman,
							377));
				}
			}else if(anchormanInfo.getStatus() == 2){
			}
			
		}
		beams.add(new ItemBeam(R.drawable.item_tab_3, R.string.my_address,
				290));
		adapter.notifyDataSetChanged();
		
	}

	/**
	 * Row adapter for the menu; each row's click handler depends on the sign-in state and on
	 * myMsgJson at the moment of the tap, not at bind time.
	 */
	private class MyAdapter extends BaseListAdapter<ItemBeam> {

		public MyAdapter(Context context, List<ItemBeam> list) {
			super(context, list);
		}

		@Override
		public View bindView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows keep their old listener and text until overwritten below, so each bind
			// resets the label and attaches a fresh click handler.
			if (null == convertView)
				convertView = mInflater.inflate(R.layout.item_account_home,
						null);
			ImageView itemHead = (ImageView) ViewHolder.get(convertView,
					R.id.iv_item);
			TextView tvName = (TextView) ViewHolder.get(convertView,
					R.id.tv_item_name);
			final ItemBeam itemBeam = getList().get(position);
			if (itemBeam.icon == 0)
				itemHead.setVisibility(View.GONE);
			else
				itemHead.setImageResource(itemBeam.icon);
			tvName.setText(itemBeam.name);
			// Compares resource ids, not text, so the relabel applies only to the row built with
			// open_sotre.
			if (myMsgJson != null	&& itemBeam.name == R.string.open_sotre 
					&& TextUtils.equals("2", myMsgJson.optString("status")))
				tvName.setText("我的店铺");
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap on any row while signed out goes to login instead of the row's target.
					if (BaseApplication.getInstance().getUserId_2() == null)
						startActivity(new Intent(mActivity, LoginActivity.class));
					else if (itemBeam.fragment != 0) {
						// The store row branches on shop status: "0" opens the apply screen, "2"
						// opens the store view with the shop id, and any other value shows the
						// server's "alert" text; with no response yet it falls back to the apply
						// screen.
						if (itemBeam.fragment == 274) {
							if (myMsgJson != null) {
								if (TextUtils.equals("0",
										myMsgJson.optString("status")))
									startActivity(AgentActivity
											.intentForFragment(mActivity,
													itemBeam.fragment));
								else if (TextUtils.equals("2",
										myMsgJson.optString("status")))
									startActivity(AgentActivity
											.intentForFragment(mActivity,
												328)
												.putExtra(
														"com.qianseit.westore.EXTRA_VALUE",
														myMsgJson
																.optString("shopid")));
								else 
									showToast(myMsgJson.optString("alert"));
							} else
								startActivity(AgentActivity
										.intentForFragment(mActivity,
												itemBeam.fragment));
						} else
							startActivity(AgentActivity.intentForFragment(
									mActivity, itemBeam.fragment));
					} else {
						// Rows with fragment 0 only act when they carry the call-centre label;
						// they dial the number saved under "service_phone".
						if (itemBeam.name == R.string.call_centeer) {
							try {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:" +
										Run.loadOptionString(mActivity,
												"service_phone",null)));
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
								showToast("客服正在忙!请待会儿联系");
							}
						}
					}
				}
			});
			return convertView;
		}
	}

	@Override
	public void ui(int what, Message msg) {
		switch (what) {
		case 0:
			// Assumes the application holds a loaded user info object whenever a user id is set,
			// since doRefreshView calls this only in that case.
			UserInfo info = BaseApplication.getInstance().mUserInfo;
			tvNickName.setText(info.getNickname());
			tvLevel.setText("LV" + info.getLevel());
			try {
				// A null signature shows the placeholder; otherwise the stored value is
				// URL-decoded as UTF-8, so "%E4%BD%A0" style text displays as characters.
				tvSign.setText(info.getSign() == null ? "未设置个性签名"
						: URLDecoder.decode(info.getSign(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Only "0" selects the male icon; every other gender value shows the female icon.
			if (info.getGender().equals("0"))
				ivGender.setImageResource(R.drawable.icon_sex_man);
			else
				ivGender.setImageResource(R.drawable.icon_sex_girl);
			mImageLoader.displayImage(info.getHeadphoto(), ivHead,
					ImageLoadHelper.setOptions(2));
			break;

		default:
			break;
		}

	}
	
	/**
	 * Binds the footer product strip; each cell shows the image, formatted price and decoded name
	 * of one product.
	 */
	private class FavorAdapter extends BaseListAdapter<ProductListInfo>{

		public FavorAdapter(Context context, List<ProductListInfo> list) {
			super(context, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			if(convertView == null)
				convertView = mInflater.inflate(R.layout.item_people_favor_view, null);
			ImageView ivHead = (ImageView) ViewHolder.get(convertView, R.id.iv_head);
			TextView tvTitle = (TextView) ViewHolder.get(convertView, R.id.tv_title);
			TextView tvPrice = (TextView) ViewHolder.get(convertView, R.id.tv_price);
			ProductListInfo info = getList().get(position);
			mImageLoader.displayImage(info.getImagepath(), ivHead, ImageLoadHelper.setCustomOptions(R.drawable.icon_defalut_340_340));
			// The price is formatted through the money_common_2 string resource rather than
			// concatenated.
			tvPrice.setText(getString(R.string.money_common_2,info.getPrice()));
			tvTitle.setText(Run.decoderToUTF_8(info.getName()));
			setOnInViewClickListener(R.id.convertView, listener );
			return convertView;
		}
		
		 /**
		  * One listener shared by all cells; it relies on values being the ProductListInfo of the
		  * tapped position, and opens the product fragment with that product's id.
		  */
		 private onInternalClickListener listener = new onInternalClickListener() {

		     @Override
		     public void OnClickListener(View parentV, View v, Integer position,
		             Object values ,boolean isLongClick) {
		    	 
		    	 ProductListInfo info = (ProductListInfo) values;
		    	 startActivity(AgentActivity
						.intentForFragment(mActivity,
								338)
						.putExtra("com.qianseit.westore.EXTRA_VALUE", info.getId()));
		    	 
		     }
		 };

	}

}
