/*
 * Shows the user's followed products, with query type "1" and 15 per page, in an XListView that
 * loads more pages on pull-up while pull-to-refresh is off. sendMessage builds the query from
 * startPage and calls HttpUtil.getFollowProduct. parserJsonObject turns the reply's productlist
 * into ProductListInfo objects. On the first reply it creates the adapter, then it replaces the
 * contents for page 1 or appends them for later pages.
 */
package com.selnotec.activity.fragment.mine;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.adapter.GoodsListAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.custom.XListView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.ProductListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class CollectionFragment extends ActionBarFragment implements XListView.IXListViewListener {
	
	private XListView listView;
	
	private GoodsListAdapter adapter;
	
	/**
	 * 1-based page number sent as startpage; onRefresh resets it to 1 and onLoadMore moves it up.
	 */
	private int startPage=1;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_collect;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft(getString(R.string.mycollecton));
		listView=(XListView) findViewById(R.id.listview);
	}
	
	@Override
	public void initDatas(Bundle savedInstanceState) {
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		ProgressDialog.openDialog(mActivity);
	}
	
	@Override
	public void sendMessage(Bundle savedInstanceState) {
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("startpage", String.valueOf(startPage));
		params.addQueryStringParameter("pagecount", "15");
		
		HttpUtil.getFollowProduct(params, new JsonCallBack(mActivity) {
			
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				// Both the refresh and load-more indicators stop before parsing, so they end even
				// if parsing fails.
				onStopLoad();
				
				try {
					parserJsonObject(resultObject);
				} catch (Exception e) {
					// If load-more moved the page from 2 to 3 and the reply fails, the page
					// returns to 2, and the next load-more asks for 3 again. Page 1 never drops
					// below 1.
					if (startPage>1) {
						startPage--;
					}
				}
			}

		});
	}
	
	private void parserJsonObject(JSONObject resultObject) throws Exception {
		Gson gson=new Gson();
		Type lt = new TypeToken<List<ProductListInfo>>(){}.getType();
		// optString yields "" when productlist is missing, and Gson returns null for empty input,
		// so the size check below throws and the caller rolls the page back.
		List<ProductListInfo> infos = gson.fromJson(resultObject.optString("productlist"), lt);
		if (adapter==null) {
			adapter=new GoodsListAdapter(mActivity, GoodsListAdapter.TYPE_HORIZONTAL, infos);
			listView.setAdapter(adapter);
		}else {
			if (startPage==1) {
				adapter.refreshList(infos);
			}else {
				adapter.addAll(infos);
			}
		}
		// An empty page switches the footer to its end-of-list text; any items restore the
		// load-more prompt.
		if (infos.size()<=0) {
			listView.setFooterText("已无更多");
		}else {
			listView.setFooterText("查看更多");
		}
	}

	@Override
	public void onRefresh() {
		startPage=1;
		sendMessage(null);
	}

	@Override
	public void onLoadMore() {
		// startPage advances before the request and is rolled back if the request fails (a failed
		// reply has no productlist, so parsing throws).
		startPage++;
		sendMessage(null);
	}

	private void onStopLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	

}
