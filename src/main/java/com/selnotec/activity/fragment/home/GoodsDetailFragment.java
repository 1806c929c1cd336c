/*
 * Shows one product's detail page. The product id and mode flags come from the fragment arguments,
 * and the detail request fills a GoodsDetailInfo with its coupons, reviews, images, category and
 * specification lists. That parsed object feeds the two pull-to-next pages, the attribute dialog
 * behind the cart button, the follow toggle, the customer-service chat and the share menu. Until
 * it loads, the actions that need it either do nothing or show a toast. The cart badge keeps a
 * running total in its own text, which the parsed cart count and EventBus cart events add to; the
 * total is saved to preferences so onResume can restore it.
 */
package com.selnotec.activity.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mingle.pulltonextlayout.PullToNextLayout;
import com.mingle.pulltonextlayout.adapter.PullToNextModelAdapter;
import com.mingle.pulltonextlayout.model.PullToNextModel;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.LoginActivity;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.ActionBarView;
import com.selnotec.activity.custom.ContentShare;
import com.selnotec.activity.dialog.GoodsAttrDialog;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.CategoryInfo;
import com.selnotec.bean.CouponListInfo;
import com.selnotec.bean.GoodsCommentInfo;
import com.selnotec.bean.GoodsDetailInfo;
import com.selnotec.bean.ImageInfo;
import com.selnotec.bean.ProductPointInfo;
import com.selnotec.bean.PtnGoodsDetail;
import com.selnotec.bean.PtnGoodsDetailMore;
import com.selnotec.bean.SpeValueListInfo;
import com.selnotec.bean.SpeciListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.listener.ShareListener;
import com.selnotec.util.FileUtil;
import com.selnotec.util.ImageUtil;
import com.ydh6.sports.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品详情
 *
 */
public class GoodsDetailFragment extends ActionBarFragment {

	public PullToNextLayout pullToNextLayout;
	private PullToNextModelAdapter modelAdapter;
	private Button btnBuyNow, btnShopCar;
	private RelativeLayout myShopCar;
	private TextView tvShopCarCount;
	private LinearLayout llAttention;
	private FrameLayout fraKefu;
	private TextView tvAttention;
	/**
	 * Null until parseGoodsDetail has run; the share, follow and buy-now handlers check it before
	 * using it.
	 */
	private GoodsDetailInfo goodsInfo;
	private ImageView ivAttention;
	/**
	 * Mode flags read from the arguments; together they decide which bottom buttons show and which
	 * screen buy-now opens.
	 */
	private boolean isFreeBuy, isPointZoom, isSecTime;
	private ProductPointInfo pointInfo;
	private ContentShare contentShare;
	/**
	 * Built on each successful parse; the cart button ignores taps while this is still null.
	 */
	private GoodsAttrDialog goodsDialog;
	private String goodsId = null;
	/**
	 * Seller member id from the response's "member" key; an empty value makes the service button
	 * show the no-service toast.
	 */
	private String member = null;
	/**
	 * Fallback share link, used only when no "apk_url" preference is stored.
	 */
	private String shareUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers onEventMainThread(String) for cart-count events; the matching unregister in
		// onDestroy drops the bus's reference to this fragment.
		EventBus.getDefault().register(this);
	}

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_goods_detail;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForBoth("商品详情", R.drawable.share_without_stroke, null, new ActionBarView.onRightImageButtonClickListener() {
			@Override
			public void onClick() {
				// The share texts come from goodsInfo, so taps before the details load do nothing.
				if (goodsInfo == null) {
					return;
				}
				if (contentShare == null) {
					// The share popup is built lazily on the first tap after loading, anchored on
					// convertView, and its listener is attached only that once.
					contentShare = new ContentShare(mActivity, findViewById(R.id.convertView));
					addShareListener();
				}
				contentShare.popup();
			}
		});
		pullToNextLayout = findViewById(R.id.pullToNextLayout);
		llAttention = findViewById(R.id.ll_attention, true);
		myShopCar = findViewById(R.id.rel_shoppingcar, true);
		fraKefu = findViewById(R.id.fra_kefu, true);
		tvShopCarCount = findViewById(R.id.tv_shop_car_count);
		tvAttention = findViewById(R.id.tv_attention);
		ivAttention = findViewById(R.id.iv_attention);
		btnShopCar = findViewById(R.id.btn_shopcar, true);
		btnBuyNow = findViewById(R.id.btn_buy_now, true);

	}

	@Override
	public void initLists(Bundle savedInstanceState) {
		tvShopCarCount.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			}
		});

	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		pullToNextLayout.setUnderLayerBackground(getResources().getColor(R.color.default_page_bgcolor));
		Bundle bundle = getArguments();
		if (bundle != null) {
			// A missing key gives height 0, which collapses the status spacer.
			int m_statusBar_height = bundle.getInt("com.qianseit.westore.EXTRA_HEIGHT", 0);
			//设置状态栏的高度
			View statusView = findViewById(R.id.status_view);
			statusView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, m_statusBar_height));

			goodsId = bundle.getString("com.qianseit.westore.EXTRA_VALUE");
			if (null == goodsId) {
				showToast("获取商品失败");
				mActivity.finish();
			}
			isFreeBuy = bundle.getBoolean("freebuy", false);
			isPointZoom = bundle.getBoolean("point_zoom", false);
			// Defaults to true, so both buttons are hidden only when the caller explicitly passes
			// false.
			isSecTime = bundle.getBoolean("isSecTime", true);
			pointInfo = (ProductPointInfo) bundle.getSerializable("POINT");
            // Free-buy and point-zone items drop the cart button and keep only buy-now; point-zone
            // items relabel it for redemption.
            if (isFreeBuy||isPointZoom) {
				btnShopCar.setVisibility(View.GONE);
				btnBuyNow.setVisibility(View.VISIBLE);
				if (isPointZoom) btnBuyNow.setText("立即兑换");
			}
			// Runs after the block above, so it overrides it; for example, isPointZoom true with
			// isSecTime false hides both buttons.
			if (!isSecTime){
				btnShopCar.setVisibility(View.GONE);
				btnBuyNow.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void sendMessage(Bundle savedInstanceState) {
		ProgressDialog.openDialog(mActivity);
		HttpUtil.getGoodsDetail(goodsId, new JsonCallBack(mActivity) {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if (isSuccess) {
					try {
						parseGoodsDetail(resultObject);
						// The progress dialog is closed here only after a successful parse; a
						// parse error instead disables the pull-to-next layout.
						ProgressDialog.closeDialog();
					} catch (Exception e) {
						e.printStackTrace();
						pullToNextLayout.setEnabled(false);
					}
				} else {
					showToast(msg);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == llAttention) {
			doFollow();
		} else if (v == fraKefu) {
			// A null user id means nobody is logged in, so the login screen opens instead of the
			// chat.
			if (BaseApplication.getInstance().getUserId_2() == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				if (!TextUtils.isEmpty(member)) {
					// The chat gets the seller id with a "ydh" prefix as userId (member "42" gives
					// "ydh42"), plus an array holding the seller id and then the current user's
					// id.
					String[] memberId = {member, BaseApplication.getInstance().getUserId_2()};
					startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId",
							"ydh" + member).putExtra("memberId", memberId));
				} else {
					showToast("当前商品没有客服!");
				}
			}
		} else if (v == myShopCar) {
			startActivity(AgentActivity.intentForFragment(mContext, 339)
					.putExtra("com.qianseit.westore.EXTRA_VALUE", false));
		} else if (v == btnShopCar) {
			if (BaseApplication.getInstance().getUserId_2() == null) {
				showToast("需要登录");
				startActivity(new Intent(mActivity, LoginActivity.class));
			} else {
				if (goodsDialog != null) {
					goodsDialog.show("1");
				}
			}
		} else if (v == btnBuyNow) {
			if (BaseApplication.getInstance().getUserId_2() == null) {
				startActivity(new Intent(mActivity, LoginActivity.class));
			} else {
				if (goodsInfo != null) {
					// Point-zone items open screen 357 with the point info from the arguments;
					// every other item opens 356 with the parsed goods.
					if (isPointZoom){
						startActivity(AgentActivity.intentForFragment(mActivity, 357)
								.putExtra("com.qianseit.westore.EXTRA_DATA",pointInfo));
					}else {
						startActivity(AgentActivity.intentForFragment(mActivity, 356)
								.putExtra("com.qianseit.westore.EXTRA_DATA", goodsInfo));
					}
				} else {
					showToast("购买失败!");
				}
			}
		} else {
			super.onClick(v);
		}

	}

	/**
	 * 解析商品信息
	 */
	private void parseGoodsDetail(JSONObject resultObject) throws Exception {
		Gson gson = new Gson();
		// Every field is read from the "proinfo" object; getString and getJSONArray throw for a
		// missing coupon, review, category or spec key, which aborts the parse.
		JSONObject obj = resultObject.getJSONObject("proinfo");
		Type ltImage = new TypeToken<List<ImageInfo>>() {}.getType();
		Type ltValue = new TypeToken<List<SpeValueListInfo>>() {}.getType();
		Type ltCoupon = new TypeToken<List<CouponListInfo>>() {}.getType();
		Type ltReply = new TypeToken<List<GoodsCommentInfo>>() {}.getType();
		goodsInfo = gson.fromJson(obj.toString(), GoodsDetailInfo.class);
		List<CouponListInfo> couponListInfos = (List<CouponListInfo>) gson.fromJson(obj.getString("couponlist"), ltCoupon); // 优惠券信息
		List<GoodsCommentInfo> replyInfos = (List<GoodsCommentInfo>) gson.fromJson(obj.getString("reviewlist"), ltReply); // 评论信息
		// Images are optional: optString returns an empty string instead of throwing, and the
		// share code copes with a null image list.
		List<ImageInfo> imageInfos = (List<ImageInfo>) gson.fromJson(obj.optString("images"), ltImage); // 商品图信息
		CategoryInfo categoryInfo = gson.fromJson(obj.getString("category"), CategoryInfo.class); // 商品分类信息
		List<SpeciListInfo> speciListInfos = new ArrayList<SpeciListInfo>();
		JSONArray specArray = obj.getJSONArray("specilist");  // 商品规格信息
		// Each spec is parsed twice: the whole object into SpeciListInfo, then its "spevaluelist"
		// separately as a typed list that is attached to it.
		for (int i = 0; i < specArray.length(); i++) {
			JSONObject object = specArray.getJSONObject(i);
			SpeciListInfo speciInfo = gson.fromJson(object.toString(), SpeciListInfo.class);
			List<SpeValueListInfo> valueInfos = (List<SpeValueListInfo>) gson.fromJson(object.getString("spevaluelist"), ltValue);
			speciInfo.setValueListInfos(valueInfos);
			speciListInfos.add(speciInfo);
		}
		goodsInfo.setCouponInfos(couponListInfos);
		goodsInfo.setReplyInfos(replyInfos);
		goodsInfo.setImageInfos(imageInfos);
		goodsInfo.setCategoryInfos(categoryInfo);
		goodsInfo.setSpeciInfos(speciListInfos);

		List<PullToNextModel> models = new ArrayList<PullToNextModel>();

		// Created before the pages because the first page receives this dialog.
		goodsDialog = new GoodsAttrDialog(mActivity, findViewById(R.id.convertView), goodsInfo);
		models.add(new PtnGoodsDetail(mActivity, goodsInfo, goodsDialog,pointInfo));
		models.add(new PtnGoodsDetailMore(mActivity, goodsInfo));

		//创建adapter并设置
		modelAdapter = new PullToNextModelAdapter(mContext, models);
		pullToNextLayout.setAdapter(modelAdapter);

		// Only "1" switches the follow button to its followed look; otherwise the layout's default
		// stays.
		if (TextUtils.equals("1", goodsInfo.getMyfollow())) {
			ivAttention.setImageResource(R.drawable.icon_attention_yes);
			tvAttention.setText("已关注");
		}
		// optString gives "" when the key is absent.
		member = obj.optString("member");
		shareUrl = obj.optString("shareurl");
		// The server's cart count goes through the same path as bus events, so it is added to
		// whatever the badge already shows.
		onEventMainThread(goodsInfo.getCartcount());

	}

	/**
	 * 关注商品
	 */
	private void doFollow() {
		// Called only from the follow button; goodsInfo is null until details load, so earlier
		// taps do nothing.
		if (goodsInfo == null) return;
		HttpUtil.followProduct(goodsInfo.getId(), new JsonCallBack(mActivity) {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if (isSuccess) {
					// The local state is flipped only after the server succeeds: "0" becomes
					// followed, and any other value becomes unfollowed.
					if (TextUtils.equals("0", goodsInfo.getMyfollow())) {
						ivAttention.setImageResource(R.drawable.icon_attention_yes);
						tvAttention.setText("已关注");
						goodsInfo.setMyfollow("1");
					} else {
						ivAttention.setImageResource(R.drawable.icon_attention_none);
						tvAttention.setText("关注");
						goodsInfo.setMyfollow("0");
					}
				}
			}
		});
	}

	/**
	 * Receives cart changes on the main thread and treats cartCount as a delta. A badge of "3"
	 * plus "2" shows 5, while "3" plus "-5" hides the badge at "0". A non-numeric string makes
	 * Integer.parseInt throw.
	 */
	public void onEventMainThread(String cartCount) {
		int count = 0;
		if (!TextUtils.isEmpty(tvShopCarCount.getText())) {
			count = Integer.parseInt(tvShopCarCount.getText().toString().trim());
		}
		count += Integer.parseInt(cartCount);
		if (count <= 0) {
			tvShopCarCount.setVisibility(View.INVISIBLE);
			tvShopCarCount.setText("0");
		}else {
			tvShopCarCount.setVisibility(View.VISIBLE);
			tvShopCarCount.setText(String.valueOf(count));
		}
		// The hidden state shows "0", so the saved value is "0" when the count drops to 0 or
		// below.
		Run.savePrefs(mActivity, "shopcart_count", tvShopCarCount.getText().toString());
	}


	@Override
	public void onResume() {
		super.onResume();
		// Refreshes only a visible badge, from the count saved by onEventMainThread, and hides it
		// again when the saved value is "0" or empty.
		if (tvShopCarCount.getVisibility() == View.VISIBLE) {
			String count = Run.loadOptionString(mActivity, "shopcart_count", "0");
			tvShopCarCount.setText(count);
			if (TextUtils.equals("0",count)||TextUtils.isEmpty(count)){
				tvShopCarCount.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 分享菜单
	 */
	private void addShareListener() {
		// Writes the bundled default share image into the image folder so that the path returned
		// by getShareImageFile points at a real file.
		ImageUtil.saveMyBitmap("share_default.jpg",
				FileUtil.getFileFolderPath(Run.doImageSaveFolder).getPath(),
				ImageUtil.readResource(mActivity, R.drawable.icon_share_default));
		contentShare.setShareListener(new ShareListener() {

			@Override
			public String getShareUrl() {
				// A stored "apk_url" preference takes priority; the response's share URL is only
				// the default.
				return Run.loadOptionString(mActivity, "apk_url", shareUrl);
			}

			@Override
			public String getShareTitle() {
				return "运动汇分享";
			}

			@Override
			public String getShareText() {
				return Run.decoderToUTF_8(goodsInfo.getName());
			}

			@Override
			public String getShareImageUrl() {
				// Returns null when the item has no images or no image list.
				return (goodsInfo.getImageInfos() != null && goodsInfo.getImageInfos().size() >= 1 ? goodsInfo.getImageInfos().get(0).getImagepath() : null);
			}

			@Override
			public String getShareImageFile() {
				return Run.buildString(Run.doImageSaveFolder, "share_default.jpg");
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}


}
