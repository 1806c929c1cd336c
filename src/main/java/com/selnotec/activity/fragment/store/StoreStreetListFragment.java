/*
 * Shows one category's stores as a paged list, 15 per request, with load-more enabled and
 * pull-refresh turned off. The category id arrives in the arguments and is sent as "cateid"
 * together with the current startpage. Each response is mapped into StoreListInfo objects, each
 * carrying its own product list; page 1 replaces the adapter's contents and later pages are
 * appended. When the view is destroyed the adapter's list is kept in saveInfos and rebound when
 * the view is rebuilt, so no new request is made. Each store row holds a grid of product images,
 * and taps on a store or a product pass that item's id to AgentActivity.intentForFragment.
 */
package com.selnotec.activity.fragment.store;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.custom.XListView;
import com.selnotec.bean.ProductListInfo;
import com.selnotec.bean.StoreListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.ImageLoadHelper;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreStreetListFragment extends ActionBarFragment implements XListView.IXListViewListener{

	private XListView listView;
	private StoreListAdapter adapter;
	/**
	 * Null until the first view is destroyed; after that it lets initDatas rebind the loaded
	 * stores without a request.
	 */
	private List<StoreListInfo> saveInfos;
	/**
	 * Server pages are 1-based; onLoadMore raises this before requesting, onRefresh resets it to
	 * 1, and a failed request lowers it again, never below 1.
	 */
	private int startpage = 1;
	
	private String cateId;
	
	public StoreStreetListFragment() {
	}
	
	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_store_street_list;
	}
	
	@Override
	public void initViews(Bundle savedInstanceState) {
		listView = (XListView)findViewById(R.id.listview);
	}
	
	@Override
	public void initDatas(Bundle savedInstanceState) {
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// Image loading pauses while the list is dragged but not while it flings; the grid in each
		// row uses the same setting.
		listView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, false));
		
		Bundle argus = getArguments();
		if (null != argus) {
			cateId = argus.getString("com.qianseit.westore.EXTRA_VALUE");
		}
		
		// startpage is kept as a field, so after a rebind the next load-more continues from the
		// last page that loaded.
		if (saveInfos != null) {
			adapter = new StoreListAdapter(mActivity, saveInfos);
			listView.setAdapter(adapter);
		} else {
			doGetStoreList();
		}
	}
	
	private void doGetStoreList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cateid", cateId);
		params.addQueryStringParameter("startpage", String.valueOf(startpage));
		params.addQueryStringParameter("pagecount", "15");
		HttpUtil.getShopList(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				// Loading indicators are stopped first, so they end whether the request succeeds,
				// fails or fails to parse.
				onStopLoad();
				if (isSuccess) {
					try {
						paserJsonObject(resultObject);
					} catch (Exception e) {
						// Rolls back the load-more increment, e.g. a failed request for page 3
						// sets startpage back to 2, so the next load-more asks for page 3 again.
						if (startpage > 1) {
							startpage--;
						}
					}
				} else if (startpage > 1) {
					startpage--;
				}
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		if (adapter != null) {
			// Taken before super.onDestroyView so the list outlives the view while this fragment
			// instance is kept.
			saveInfos = adapter.getList();
		}
		super.onDestroyView();
	}
	
	private void paserJsonObject(JSONObject resultObject) throws Exception {
		Gson gson = new Gson();
		List<StoreListInfo> infos = new ArrayList<StoreListInfo>();
		JSONArray array = resultObject.getJSONArray("shoplist");
		final int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject object = array.getJSONObject(i);
			StoreListInfo info = gson.fromJson(object.toString(), StoreListInfo.class);
			Type lt = new TypeToken<List<ProductListInfo>>(){}.getType();
			// productlist is parsed on its own with a TypeToken because Gson needs the full
			// generic type to build a List of ProductListInfo.
			List<ProductListInfo> productListInfos = gson.fromJson(object.optString("productlist"), lt);
			info.setProductListInfos(productListInfos);
			infos.add(info);
		}
		// The first successful response creates the adapter whatever the page; after that page 1
		// replaces the list and any later page appends to it.
		if (adapter == null) {
			adapter = new StoreListAdapter(mActivity, infos);
			listView.setAdapter(adapter);
		} else {
			if (startpage == 1) {
				adapter.refreshList(infos);
			} else {
				adapter.addAll(infos);
			}
		}
		// An empty page sets one footer text and any non-empty page the other; the count is not
		// compared with 15, so a short final page still gets the second text.
		if (infos.size() <= 0) {
			listView.setFooterText("已无更多");
		} else {
			listView.setFooterText("查看更多");
		}
	}
	
	@Override
	public void onRefresh() {
		// Resetting to 1 makes the parse step replace the list rather than append to it.
		startpage = 1;
		doGetStoreList();
	}

	@Override
	public void onLoadMore() {
		// Advances before the request. A failed request undoes the increment, so that page is
		// requested again on the next load-more.
		startpage++;
		doGetStoreList();
	}
	
	private void onStopLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	
	/**
	 * Backs the product grid inside one store row; a tap passes the number 338 and the product's
	 * id to AgentActivity.intentForFragment.
	 */
	private class ProductAdapter extends BaseListAdapter<ProductListInfo>{

		private onInternalClickListener listener = new onInternalClickListener() {
			
			@Override
			public void OnClickListener(View parentV, View v, Integer position, Object values, boolean isLongClick) {
				ProductListInfo info = (ProductListInfo) values;
				startActivity(AgentActivity.intentForFragment(mActivity, 338)
						.putExtra("com.qianseit.westore.EXTRA_VALUE", info.getId()));
			}
		};
		
		public ProductAdapter(Context context, List<ProductListInfo> list) {
			super(context, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_main_brand_2, null);
			}
			ImageView imageView = ViewHolder.get(convertView, R.id.imageview1);
			ProductListInfo info = getList().get(position);
			// Square cells one third of the screen width, e.g. a 1080 px wide screen gives 360 by
			// 360 px images.
			int size = mScreenSize.x / 3;
			imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			mImageLoader.displayImage(info.getImagepath(), imageView, ImageLoadHelper.setOptions(2));
			setOnInViewClickListener(R.id.convertView, listener);
			return convertView;
		}
	}
	
	/**
	 * Binds one row per store: logo, title, description and a grid of that store's products.
	 */
	private class StoreListAdapter extends BaseListAdapter<StoreListInfo>{

		private onInternalClickListener listener = new onInternalClickListener() {
			
			@Override
			public void OnClickListener(View parentV, View v, Integer position, Object values, boolean isLongClick) {
				StoreListInfo info = (StoreListInfo) values;
				startActivity(AgentActivity.intentForFragment(mActivity, 328)
						.putExtra("com.qianseit.westore.EXTRA_VALUE", info.getId()));
			}
		};
		
		public StoreListAdapter(Context context, List<StoreListInfo> list) {
			super(context, list);
		}

		
		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_store_street, null);
			}
			StoreListInfo info = getList().get(position);
			GridView gridView = ViewHolder.get(convertView, R.id.gridview);
			ImageView ivHead = ViewHolder.get(convertView, R.id.iv_head);
			TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title);
			TextView tvDes = ViewHolder.get(convertView, R.id.tv_des);
			
			mImageLoader.displayImage(info.getImagepath(), ivHead, ImageLoadHelper.setOptions(2));
			tvTitle.setText(decoderToUTF_8(info.getName()));
			tvDes.setText(decoderToUTF_8(info.getDescribe()));
			gridView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, false));
			// A new ProductAdapter is set on every bind because a recycled row may have shown
			// another store, so its grid must take this store's products.
			gridView.setAdapter(new ProductAdapter(mActivity, info.getProductListInfos()));
			
			// Only the view with id rel_store opens the store; the listener passes the number 328
			// and the store's id to AgentActivity.intentForFragment.
			setOnInViewClickListener(R.id.rel_store, listener);
			return convertView;
		}
	}
}
