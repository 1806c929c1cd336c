/*
 * Shows the items the user follows (goods, stores, people or live streams) in one XListView, with
 * a RadioGroup choosing which kind is shown. The title passed in the launching intent picks the
 * first tab in initDatas, and each tab change clears the adapters, opens a progress dialog and
 * starts that kind's request. Each callback builds an adapter on its first result and appends to
 * it afterwards. Only the goods and store requests are paged: onLoadMore raises startPage and
 * repeats whichever of those two has a live adapter.
 */
package com.selnotec.activity.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.adapter.AttentionStoreAdapter;
import com.selnotec.activity.adapter.GoodsListAdapter;
import com.selnotec.activity.adapter.LiveFollowAdapter;
import com.selnotec.activity.adapter.PeopleFollowAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.custom.XListView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.AttentionStoreInfo;
import com.selnotec.bean.LiveBean;
import com.selnotec.bean.Member;
import com.selnotec.bean.ProductListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class AttentionFragment extends ActionBarFragment implements RadioGroup.OnCheckedChangeListener, XListView
		.IXListViewListener {
	private RadioGroup rgAttention;
	private XListView listView;
	private String title;
	/**
	 * Only the adapter of the current tab holds rows; onCheckedChanged nulls the others, and
	 * onLoadMore uses which of storeAdapter or goodsAdapter is non-null to decide what to fetch
	 * next.
	 */
	private AttentionStoreAdapter storeAdapter;
	private GoodsListAdapter goodsAdapter;
	private LiveFollowAdapter liveFollowAdapter;
	private PeopleFollowAdapter peopleFollowAdapter;
	/**
	 * 1-based page number sent as "startpage" with 15 rows per page; only the goods and store
	 * requests use it.
	 */
	private int startPage = 1;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_attention;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		Intent intent = mActivity.getIntent();
		if (intent != null) {
			// The same extra holds the title shown in the action bar and the key that initDatas
			// matches to pick the starting tab.
			title = intent.getStringExtra("com.qianseit.westore.EXTRA_DATA");
			initActionBarForLeft(title);
		}
		listView = (XListView) findViewById(R.id.listview);
		rgAttention = (RadioGroup) findViewById(R.id.rg_check_attention);
	}

	@Override
	public void initLists(Bundle savedInstanceState) {
		rgAttention.setOnCheckedChangeListener(this);
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		// Checking a radio button fires onCheckedChanged, which starts the first load. Two titles
		// come from string resources and three are literal strings; "我的关注" also opens on goods. A
		// title that matches none of them checks no button here.
		if (TextUtils.equals(title, getString(R.string.attention_goods))) {
			((RadioButton) findViewById(R.id.rb_good)).setChecked(true);
		} else if (TextUtils.equals(title, getString(R.string.attention_store))) {
			((RadioButton) findViewById(R.id.rb_store)).setChecked(true);
		} else if (TextUtils.equals("关注个人", title)) {
			((RadioButton) findViewById(R.id.rb_people)).setChecked(true);
		} else if (TextUtils.equals("关注直播", title)) {
			((RadioButton) findViewById(R.id.rb_live)).setChecked(true);
		} else if (TextUtils.equals("我的关注", title)) {
			((RadioButton) findViewById(R.id.rb_good)).setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each branch clears adapters before loading, so the callback sees a null adapter and
		// installs a fresh one instead of appending to the rows of another tab.
		switch (checkedId) {
			case R.id.rb_good:
				startPage = 1;
				goodsAdapter = null;
				storeAdapter = null;
				peopleFollowAdapter = null;
				liveFollowAdapter = null;
				// Goods and live rows use a 15 px divider and 15 px side padding; store and people
				// rows sit flush with no divider.
				listView.setDividerHeight(15);
				listView.setPadding(15, 0, 15, 0);
				ProgressDialog.openDialog(mActivity);
				doGetGoods();
				break;
			case R.id.rb_store:
				startPage = 1;
				goodsAdapter = null;
				storeAdapter = null;
				peopleFollowAdapter = null;
				liveFollowAdapter = null;
				listView.setDividerHeight(0);
				listView.setPadding(0, 0, 0, 0);
				ProgressDialog.openDialog(mActivity);
				doGetStore();
				break;
			// The people and live cases leave startPage alone, because doGetPeople and doGetLive
			// send no page parameter.
			case R.id.rb_people:
				goodsAdapter = null;
				storeAdapter = null;
				liveFollowAdapter = null;
				listView.setDividerHeight(0);
				listView.setPadding(0, 0, 0, 0);
				ProgressDialog.openDialog(mActivity);
				doGetPeople();
				break;
			case R.id.rb_live:
				goodsAdapter = null;
				storeAdapter = null;
				peopleFollowAdapter = null;
				listView.setDividerHeight(15);
				listView.setPadding(15, 0, 15, 0);
				ProgressDialog.openDialog(mActivity);
				doGetLive();
				break;
		}
	}

	private void doGetPeople() {
		HttpUtil.getFollowMembers(new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				onStopLoad();
				if (isSuccess) {
					Gson gson = new Gson();
					Type listType = new TypeToken<List<Member>>() {
					}.getType();
					// optString yields an empty string when "followList" is absent, so the parse
					// depends on that key being present in a successful response.
					List<Member> infos = gson.fromJson(resultObject.optString("followList"), listType);
					// On the first result the adapter is created and attached; later results for
					// the same adapter are appended with addAll.
					if (peopleFollowAdapter == null) {
						peopleFollowAdapter = new PeopleFollowAdapter(mActivity, infos);
						listView.setAdapter(peopleFollowAdapter);
					} else {
						peopleFollowAdapter.addAll(infos);
					}
				}
			}
		});
	}

	private void doGetLive() {
		HttpUtil.getFollowLives(new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				onStopLoad();
				if (isSuccess) {
					Gson gson = new Gson();
					Type listType = new TypeToken<List<LiveBean>>() {
					}.getType();
					List<LiveBean> infos = gson.fromJson(resultObject.optString("followList"), listType);
					if (liveFollowAdapter == null) {
						liveFollowAdapter = new LiveFollowAdapter(mActivity, infos);
						listView.setAdapter(liveFollowAdapter);
					} else {
						liveFollowAdapter.addAll(infos);
					}
				}
			}
		});
	}

	private void doGetStore() {
		RequestParams params = new RequestParams();
		// Asks for page startPage with 15 rows; doGetGoods sends the same three parameters.
		params.addQueryStringParameter("type", "0");
		params.addQueryStringParameter("startpage", String.valueOf(startPage));
		params.addQueryStringParameter("pagecount", "15");
		HttpUtil.getFollowShop(params, new JsonCallBack(mActivity) {

			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				onStopLoad();
				// This callback does not check isSuccess. A missing or malformed "shoplist" makes
				// the parse or the size check throw, and the catch then treats the page as failed.
				try {
					Gson gson = new Gson();
					Type listType = new TypeToken<List<AttentionStoreInfo>>() {
					}.getType();
					List<AttentionStoreInfo> infos = gson.fromJson(resultObject.optString("shoplist"), listType);
					if (storeAdapter == null) {
						storeAdapter = new AttentionStoreAdapter(mActivity, infos);
						listView.setAdapter(storeAdapter);
					} else {
						storeAdapter.addAll(infos);
					}
					// An empty page switches the footer to the end-of-list text; any rows switch
					// it back to the load-more text.
					if (infos.size() <= 0) {
						listView.setFooterText("已无更多");
					} else {
						listView.setFooterText("查看更多");
					}
				} catch (Exception e) {
					// Rolls back the increment made in onLoadMore so the same page is requested
					// next time. For example, a failed load of page 2 returns startPage to 1,
					// while page 1 is never lowered below 1.
					if (startPage > 1) {
						startPage--;
					}
				}
			}
		});
	}

	private void doGetGoods() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "0");
		params.addQueryStringParameter("startpage", String.valueOf(startPage));
		params.addQueryStringParameter("pagecount", "15");
		HttpUtil.getFollowProduct(params, new JsonCallBack(mActivity) {

			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				onStopLoad();
				try {
					Gson gson = new Gson();
					Type listType = new TypeToken<List<ProductListInfo>>() {
					}.getType();
					List<ProductListInfo> infos = gson.fromJson(resultObject.optString("productlist"), listType);
					if (goodsAdapter == null) {
						goodsAdapter = new GoodsListAdapter(mActivity, GoodsListAdapter.TYPE_HORIZONTAL, infos);
						listView.setAdapter(goodsAdapter);
					} else {
						goodsAdapter.addAll(infos);
					}
					if (infos.size() <= 0) {
						listView.setFooterText("已无更多");
					} else {
						listView.setFooterText("查看更多");
					}
				} catch (Exception e) {
					if (startPage > 1) {
						startPage--;
					}
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh is disabled in initDatas, and this only resets the page counter without
		// issuing a request.
		startPage = 1;
	}

	@Override
	public void onLoadMore() {
		// The page goes up before the request is chosen. The store adapter is checked first, and
		// when neither paged adapter exists the list's loading indicators are stopped right away
		// so the footer does not hang.
		startPage++;
		if (storeAdapter != null) {
			doGetStore();
		} else if (goodsAdapter != null) {
			doGetGoods();
		} else {
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}

	/**
	 * Called first in every callback, so the list's refresh and load-more indicators stop whether
	 * or not the response parses.
	 */
	private void onStopLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
}
