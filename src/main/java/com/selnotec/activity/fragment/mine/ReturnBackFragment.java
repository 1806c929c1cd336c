/*
 * Paged list of return and repair records. doGetReturnList requests page startPage with 15 items,
 * and paserJsonObject turns the productlist field into ReturnBackInfo objects with Gson, replacing
 * the adapter's rows on page 1 and appending on later pages. Swipe-to-refresh resets to page 1 and
 * posts a delayed message, and ui reloads the current page for any message it receives. Load-more
 * from the XListView footer advances startPage, which is rolled back when a load fails. Tapping a
 * row, its image or its title opens another fragment through AgentActivity with the record's id or
 * product id.
 */
package com.selnotec.activity.fragment.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.custom.XListView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.ImageLoadHelper;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class ReturnBackFragment extends ActionBarFragment implements
		XListView.IXListViewListener {
	private XListView lvReturn;
	private ReturnBackAdapter adapter;
	/**
	 * One-based page number; onLoadMore advances it before the request, and a failed request moves
	 * it back, never below 1.
	 */
	private int startPage = 1;
	private SwipeRefreshLayout refreshLayout;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_return_back;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft("退货返修");
		lvReturn = (XListView) findViewById(R.id.lv_return_back);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.wave_frash_layout);
	}

	@Override
	public void initLists(Bundle savedInstanceState) {
		lvReturn.setXListViewListener(this);
		// Pull-to-refresh is left to the SwipeRefreshLayout; the XListView only drives loading
		// more.
		lvReturn.setPullRefreshEnable(false);
		lvReturn.setPullLoadEnable(true);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clears the footer and returns to the first page; the reload itself is message 0
				// after 1500 ms, which onDestroy removes if it is still pending.
				lvReturn.setFooterText("");
				startPage = 1;
				mHandler.sendEmptyMessageDelayed(0, 1500);
			}
		});

	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		refreshLayout.setColorSchemeResources(R.color.action_bar_color);
		// The progress dialog is skipped when the swipe spinner is already showing a load.
		if (!refreshLayout.isRefreshing()) {
			ProgressDialog.openDialog(mActivity);
		}
		doGetReturnList();
	}

	@Override
	public void ui(int what, Message msg) {
		// Every message, whatever its what, reloads the page held in startPage.
		doGetReturnList();
	}

	private void doGetReturnList() {
		lvReturn.setFooterText("");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("startpage", String.valueOf(startPage));
		params.addQueryStringParameter("pagecount", "15");
		HttpUtil.getReturnProList(params, new JsonCallBack(mActivity) {
			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				// Both loading indicators are stopped before the result is examined, so they also
				// end on failure.
				onStopLoad();
				if (refreshLayout.isRefreshing())
					refreshLayout.setRefreshing(false);
				if (isSuccess) {
					try {
						paserJsonObject(resultObject);
					} catch (Exception e) {
						// A failure on a later page undoes the increment. For example, a failed
						// load of page 3 leaves startPage at 2, so the next load-more asks for
						// page 3 again.
						if (startPage > 1) {
							startPage--;
						}
						lvReturn.setFooterText("已无更多");
					}
				} else if (startPage > 1) {
					startPage--;
				}
			}
		});
	}

	private void paserJsonObject(JSONObject resultObject) throws Exception {
		Gson gson = new Gson();
		Type listType = new TypeToken<List<ReturnBackInfo>>() {
		}.getType();
		// productlist holds a JSON array as a string; Gson maps each element's keys onto the
		// ReturnBackInfo fields of the same name.
		List<ReturnBackInfo> infos = gson.fromJson(resultObject.optString("productlist"), listType);
		// The first successful response creates and attaches the adapter whatever the page; after
		// that, page 1 replaces the rows and any other page appends to them.
		if (null == adapter) {
			adapter = new ReturnBackAdapter(mContext, infos);
			lvReturn.setAdapter(adapter);
		} else {
			if (startPage == 1)
				adapter.refreshList(infos);
			else
				adapter.addAll(infos);
		}
		// An empty page shows the end-of-list footer text, and a non-empty one shows the load-more
		// text, even when fewer than 15 rows came back.
		if (infos.size() <= 0) {
			lvReturn.setFooterText("已无更多");
		} else
			lvReturn.setFooterText("查看更多");

	}

	@Override
	public void onRefresh() {
		startPage = 1;
		doGetReturnList();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, and the callback moves it back if the load
		// fails.
		startPage++;
		doGetReturnList();
	}

	private void onStopLoad() {
		lvReturn.stopRefresh();
		lvReturn.stopLoadMore();
		lvReturn.setRefreshTime("刚刚");
	}

	/**
	 * Field names mirror the JSON keys Gson fills; every value stays a string, including price and
	 * status.
	 */
	private class ReturnBackInfo {
		String productid;
		String id;
		String name;
		String price;
		String imagepath;
		String status;
		String returnprice;
		String shopname;
		String shopid;

	}

	private class ReturnBackAdapter extends BaseListAdapter<ReturnBackInfo> {

		public ReturnBackAdapter(Context context, List<ReturnBackInfo> list) {
			super(context, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.item_return_back,
						null);

			// The inflated view is reused for later positions, so each call sets every text from
			// this position's record.
			ReturnBackInfo info = getList().get(position);
			TextView tvStore = ViewHolder.get(convertView,
					R.id.tv_store_name);
			TextView tvStatus = ViewHolder.get(convertView,
					R.id.tv_status);
			TextView tvName = ViewHolder.get(convertView,
					R.id.tv_title);
			TextView tvPrice = ViewHolder.get(convertView,
					R.id.tv_price);
			TextView tvRetrun = ViewHolder.get(convertView,
					R.id.tv_return);
			ImageView ivHead = ViewHolder
					.get(convertView, R.id.iv_head);
			tvStore.setText(info.shopname);
			tvName.setText(info.name);
			tvPrice.setText(info.price);
			tvRetrun.setText(info.returnprice);

			mImageLoader.displayImage(info.imagepath, ivHead,
					ImageLoadHelper.setOptions(2));
			// Status "1" and "0" select the two refund texts; any other value sets no text here.
			if (TextUtils.equals("1", info.status)) {
				tvStatus.setText("退款成功");
			} else if (TextUtils.equals("0", info.status)) {
				tvStatus.setText("退款失败");
			}

			// Row, image and title clicks all go to the single listener below, which tells them
			// apart by view id.
			setOnInViewClickListener(R.id.convertView, listener);
			setOnInViewClickListener(R.id.iv_head, listener);
			setOnInViewClickListener(R.id.tv_title, listener);

			return convertView;
		}

		private onInternalClickListener listener = new onInternalClickListener() {
			@Override
			public void OnClickListener(View parentV, View v,
					Integer position, Object values, boolean isLongClick) {
				// values is cast to the clicked row's ReturnBackInfo. Both targets receive their
				// value under the same extra key: the record id for the row, and the product id
				// for the image or title.
				ReturnBackInfo info = (ReturnBackInfo) values;
				Intent intent;
				switch (v.getId()) {
				case R.id.convertView:
					// return detail page
					intent = AgentActivity.intentForFragment(mActivity,
							344);
					intent.putExtra("com.qianseit.westore.EXTRA_VALUE", info.id);
					startActivity(intent);
					break;
				case R.id.tv_title:
				case R.id.iv_head:
					// product detail page
					intent = AgentActivity.intentForFragment(mActivity,
							338);
					intent.putExtra("com.qianseit.westore.EXTRA_VALUE", info.productid);
					startActivity(intent);
					break;
				default:
					break;
				}

			}
		};

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a refresh reload still waiting from the swipe handler so it does not run after the
		// fragment is destroyed.
		mHandler.removeMessages(0);
	}
}
