/*
 * Shows one shop: a header with name, logo, follower count and follow state, a grid of the shop's
 * categories, and a paged grid of its products, all loaded over HTTP for the shop id passed in the
 * arguments. initDatas reads that id and starts the detail, category and product requests. Each
 * callback fills its own views and fields, and later clicks read those fields, so the share, chat
 * and detail actions depend on the detail request having returned. Choosing a category or the
 * "all" button resets startPage to 1 and reloads the products. The filter button shows or hides
 * the over layer together with the category grid, and a category tap or Back hides it again.
 */
package com.selnotec.activity.fragment.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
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
import com.selnotec.activity.custom.ContentShare;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.ProductListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.listener.ShareListener;
import com.selnotec.util.FileUtil;
import com.selnotec.util.ImageUtil;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyStoreFragment extends ActionBarFragment {
	
	private GridView hotSorts;
	private GridView hotGoods;
	private RadioGroup switcher;
	private ImageView ivStore;
	private ImageView ivAttention;
	private TextView tvStoreName;
	private TextView tvAttention;
	/**
	 * Read from the arguments in initDatas and stays null when no bundle was passed; following is
	 * skipped in that case.
	 */
	private String shopId;
	private String storeName;
	/**
	 * The "result" object of the shop-detail response, null until that request succeeds; onClick
	 * uses the null to ask the user to wait before it opens the detail screen.
	 */
	private JSONObject jsonDetail;
	private String shareTitle;
	private String shareContent;
	private String shareUrl;
	private ContentShare contentShare;
	/**
	 * URL-decoded "member" field of the shop detail; chat is refused while it is null.
	 */
	private String member;
	/**
	 * "1" means the shop is followed; any other value shows the unfollowed icon.
	 */
	private String attentionStatus;
	
	private TextView storeSpec;
	private View over;
	/**
	 * Page number sent with each product request; it is set to 1 before a fresh list so that the
	 * callback replaces the adapter data instead of appending to it.
	 */
	private int startPage = 1;
	private int sortPosition=-1;
	
	private ProductAdapter productAdapter;
	
	@Override
	public int getContentViewLayoutID() {
		return R.layout.fragment_my_store;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		// The title is replaced with the decoded shop name once the detail arrives.
		initActionBarForBoth(storeName, 
				R.drawable.share_without_stroke, null, 
				new ActionBarView.onRightImageButtonClickListener() {
					
					@Override
					public void onClick() {
						// The share popup and its listener are created on the first tap only,
						// which also writes the default share image to disk; later taps reuse
						// both.
						if (null == contentShare) {
							contentShare = new ContentShare(mActivity, getView());
							addShareListener();
						}
						contentShare.popup();
					}
				});
		// The two-argument form is used for every view whose id onClick handles.
		storeSpec = (TextView) findViewById(R.id.tv_my_store_spec, true);
		over = findViewById(R.id.layout_my_store_over);
		hotSorts = (GridView) findViewById(R.id.gv_my_store);
		hotGoods = (GridView) findViewById(R.id.gv_hot_goods);
		switcher = (RadioGroup) findViewById(R.id.rg_my_store);
		ivStore = (ImageView) findViewById(R.id.iv_my_store_logo);
		tvStoreName = (TextView) findViewById(R.id.tv_my_store_name);
		tvAttention = (TextView) findViewById(R.id.tv_my_store_care);
		ivAttention = (ImageView) findViewById(R.id.iv_my_store_attention,true);
		findViewById(R.id.tv_my_store_service,true); // 在线客服
		findViewById(R.id.rb_my_store_hot,true);
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if(bundle != null) {
			shopId = bundle.getString("com.qianseit.westore.EXTRA_VALUE"); // shopId
		}
		// The radio listener is attached before the three requests start, and products load first
		// with no category filter.
		addListener();
		doGetShopDetail();
		doGetShopCateList();
		doGetShopProList(null);
	}

	@Override
	public void initLists(Bundle savedInstanceState) {
		hotSorts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The server's reply, not this click, decides the new icon in doFollowShop.
		case R.id.iv_my_store_attention: // 关注
			if(shopId!=null){
				doFollowShop(shopId);
			}
			break;
		case R.id.rb_my_store_hot:  // 筛选
			// The over layer and the category grid are toggled together, so both are shown or both
			// are hidden.
			if (over.getVisibility() == View.GONE) {
				over.setVisibility(View.VISIBLE);
				hotSorts.setVisibility(View.VISIBLE);
			} else {
				over.setVisibility(View.GONE);
				hotSorts.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_my_store_spec: // 店铺详情 
			// The detail screen gets the detail object as a JSON string, so it can open only after
			// doGetShopDetail has stored it.
			if(null == jsonDetail){
				showToast("稍等一会儿!");
			}else{
				mActivity.startActivity(AgentActivity.intentForFragment(mActivity, 329)
						.putExtra("com.qianseit.westore.EXTRA_VALUE", jsonDetail.toString()));
			}
			break;
		case R.id.tv_my_store_service:   // 在线客服
			// A null user id means nobody is logged in, so login opens instead of chat; the chat
			// gets the shop member with a "ydh" prefix as userId and the pair {shop member,
			// current user} as memberId.
			if(BaseApplication.getInstance().getUserId_2() == null){
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}else{
				if(member != null){
					String[] member_id={member,BaseApplication.getInstance().getUserId_2()};
					startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", "ydh"+member).putExtra("memberId",member_id));
				}else{
					showToast("没有在线的客服!等会儿再来吧!");
				}
			}
			break;

		default:
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * Builds a new TextView for each category on every call, and gives it the category id as its
	 * view id so the click handler can read that id back for the product request.
	 */
	private class SortAdapter extends BaseAdapter {
		
		/**
		 * Position of the highlighted category, -1 before any tap. It is matched to
		 * hotSorts.getChildAt offset by the first visible position, and a cell that is off
		 * screen is skipped.
		 */
		private int prePosition = -1;
		private List<JSONObject> sorts;
		
		public SortAdapter(List<JSONObject> sorts) {
			this.sorts = sorts;
		}

		@Override
		public int getCount() {
			return sorts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TextView tv = new TextView(mActivity);
			JSONObject object = sorts.get(position);
			tv.setText(Run.decoderToUTF_8(object.optString("name")));
			// The category "id" must be an integer string, because it is parsed into the view id
			// that the click handler later sends as cateid.
			tv.setId(Integer.parseInt(object.optString("id")));
			tv.setTextSize(14);
			tv.setTextColor(getResources().getColor(R.color.westore_text_dark));
			tv.setBackgroundColor(Color.WHITE);
			tv.setPadding(10, 10, 10, 10);
			tv.setSingleLine();
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Puts the previous cell back to the dark colour before the tapped one is
					// highlighted, so only one category carries the accent colour.
					if (prePosition != -1) {
						View pre = hotSorts.getChildAt(prePosition - hotSorts.getFirstVisiblePosition());
						if (pre != null) {
							((TextView)pre).setTextColor(getResources().getColor(R.color.westore_text_dark));
						}
					}
					((TextView)v).setTextColor(getResources().getColor(R.color.action_bar_color));
					prePosition = position;
					
					// The overlay is closed and startPage goes back to 1 before the request, so
					// the first page of the chosen category replaces the grid.
					ProgressDialog.openDialog(mActivity);
					over.setVisibility(View.GONE);
					hotSorts.setVisibility(View.GONE);
					startPage = 1;
					doGetShopProList(String.valueOf(v.getId()));
				}
			});
			return tv;
		}
	}
	
	/**
	 * Product grid cells; tapping a cell opens the product screen with the product's id.
	 */
	private class ProductAdapter extends BaseListAdapter<ProductListInfo> {
		
		public ProductAdapter(Context context, List<ProductListInfo> list) {
			super(context, list);
		}
		
		private onInternalClickListener listener = new onInternalClickListener() {
			
			@Override
			public void OnClickListener(View parentV, View v, Integer position,
					Object values, boolean isLongClick) {
				ProductListInfo info = (ProductListInfo) values;
				startActivity(AgentActivity.intentForFragment(mActivity, 338)
						.putExtra("com.qianseit.westore.EXTRA_VALUE", info.getId()));
			}
		};

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			// A cell is inflated only when no recycled view is given; ViewHolder.get then finds
			// the children on whichever view is used.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_single_recommend_view, null);
			}
			ImageView imageView = ViewHolder.get(convertView, R.id.imageview1);
			TextView tvPrice = ViewHolder.get(convertView, R.id.tv_price);
			TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title);
			ProductListInfo info = getList().get(position);
			// Each image is a square half the screen width, for example 540 by 540 px on a screen
			// 1080 px wide, which fits two columns.
			int height = mScreenSize.x / 2;  // 两列  
			imageView.setLayoutParams(new LinearLayout.LayoutParams(height, height));
			mImageLoader.displayImage(info.getImagepath(), imageView);
			tvPrice.setText(mActivity.getResources().getString(R.string.money_common_2, info.getPrice()));
			tvTitle.setText(decoderToUTF_8(info.getName()));
			setOnInViewClickListener(R.id.convertView, listener);
			return convertView;
		}
	}
	
	/**
	 * 获取店铺详情
	 */
	private void doGetShopDetail() {
		ProgressDialog.openDialog(mActivity);
		HttpUtil.getShopInfo(shopId, new JsonCallBack() {
			
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				// Each text field is URL-decoded as UTF-8; getString throws on a missing key, and
				// the catch then leaves every later field unset, so member or the share values can
				// stay null.
				if (isSuccess) {
					try {
						jsonDetail = resultObject.getJSONObject("result");
						
						tvStoreName.setText(URLDecoder.decode(jsonDetail.getString("name"), "UTF-8"));
						tvAttention.setText(URLDecoder.decode(jsonDetail.getString("follow"), "UTF-8")+"人关注");
						mImageLoader.displayImage(jsonDetail.getString("imagepath"), ivStore);
						mActionBar.setDefaultTitle(URLDecoder.decode(jsonDetail.getString("name"), "UTF-8"));
						shareUrl = URLDecoder.decode(jsonDetail.getString("shareurl"), "UTF-8");
						shareContent = URLDecoder.decode(jsonDetail.getString("describe"), "UTF-8");
						shareTitle = URLDecoder.decode(jsonDetail.getString("name"), "UTF-8");
						member = URLDecoder.decode(jsonDetail.getString("member"), "UTF-8");
						// The status is read without decoding and compared to "1".
						attentionStatus = jsonDetail.getString("status");
						if(TextUtils.equals("1", attentionStatus)){// 已关注
							ivAttention.setImageResource(R.drawable.icon_attention_ok);
						}else {// 未关注
							ivAttention.setImageResource(R.drawable.attention);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 获取店铺分类列表
	 */
	private void doGetShopCateList() {
		
		HttpUtil.getShopCateList(shopId, new JsonCallBack() {
			
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				try {
					// The list is built whatever isSuccess says; if "procatelist" is missing, the
					// grid gets no adapter.
					JSONArray array = resultObject.getJSONArray("procatelist");
					List<JSONObject> list = new ArrayList<JSONObject>();
					for (int i = 0; i < array.length(); i++) {
						list.add(array.getJSONObject(i));
					}
					hotSorts.setAdapter(new SortAdapter(list));
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * 获取店铺商品列表
	 */
	private void doGetShopProList(String cateId) {
		
		// Pages hold 15 items; startPage must be set before this call because the callback reads
		// it again to choose between replacing and appending.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("shopid", shopId);
		params.addQueryStringParameter("cateid", cateId);
		params.addQueryStringParameter("startpage", String.valueOf(startPage));
		params.addQueryStringParameter("pagecount", "15");
		
		HttpUtil.getShopProList(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				try {
					if (isSuccess) {
						Gson gson = new Gson();
 						Type lt = new TypeToken<List<ProductListInfo>>() {} .getType();  
  						List<ProductListInfo> infos = gson.fromJson(resultObject.optString("productlist"), lt);
  						// The first response creates the adapter; later responses replace the list
  						// on page 1 or append it on any other page.
  						if (null == productAdapter) {
  							productAdapter = new ProductAdapter(mActivity, infos);
							hotGoods.setAdapter(productAdapter);
						} else {
							if (startPage== 1) {
								productAdapter.refreshList(infos);
							}else {
								productAdapter.addAll(infos);
							}
						}
  						// The empty view follows the adapter count after every load, so a category
  						// with no products shows it.
  						if (productAdapter.getCount() == 0) {
							findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
						}else {
							findViewById(R.id.empty_view).setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}
	 // 关注功能
	private void doFollowShop(String shopId){
		ProgressDialog.openDialog(mActivity);
		// One call serves both follow and unfollow; the status in the reply sets the icon.
		HttpUtil.followShop(shopId, new JsonCallBack() {
			
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if(isSuccess){
					attentionStatus = resultObject.optString("status");
					if(TextUtils.equals("1", attentionStatus)){// 已关注
						ivAttention.setImageResource(R.drawable.icon_attention_ok);
					}else{// 未关注
						ivAttention.setImageResource(R.drawable.attention);
					}
				}
			}
		});
	}
	
	/**
	 * 监听器
	 */
	private void addListener() {
		// Only the "all" button reloads; it clears the category filter by sending a null cateId
		// from page 1.
		switcher.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_my_store_all: 
					over.setVisibility(View.GONE);
					hotSorts.setVisibility(View.GONE);
					startPage = 1;
					ProgressDialog.openDialog(mActivity);
					doGetShopProList(null);
					break;

				default:
					break;
				}
			}
		});
	}
	// 分享的内容
	private void addShareListener() {
		// The built-in share image is saved under a fixed file name in the image folder, and
		// getShareImageFile rebuilds that path from the same folder and name.
		final String name = "share_default.jpg";
		ImageUtil.saveMyBitmap(name, FileUtil.getFileFolderPath(Run.doImageSaveFolder).getPath(), 
				ImageUtil.readResource(mActivity, R.drawable.icon_share_default));
		contentShare.setShareListener(new ShareListener() {
			
			@Override
			public String getShareUrl() {
				return Run.loadOptionString(mActivity, "apk_url", shareUrl);
			}
			
			@Override
			public String getShareTitle() {
				return shareTitle;
			}
			
			@Override
			public String getShareText() {
				return shareContent;
			}
			
			@Override
			public String getShareImageUrl() {
				// With no remote image, the local file from getShareImageFile is what gets shared.
				return null;
			}
			
			@Override
			public String getShareImageFile() {
				return Run.buildString(Run.doImageSaveFolder, name);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first hides a visible over layer and counts as consumed; only when the layer is
			// already hidden does Back reach the base class.
			if (over.getVisibility() == View.VISIBLE) {
				over.setVisibility(View.GONE);
			}else {
				consumed = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}
}
