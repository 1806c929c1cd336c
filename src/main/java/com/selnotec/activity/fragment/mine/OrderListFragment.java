/*
 * Lists the orders of one status, which comes from the EXTRA_VALUE extra, 15 per page.
 * doGetOrderList sends the current startPage. Refresh resets startPage to 1, load-more raises it,
 * and a failed request undoes the raise. The first reply creates the adapter; later replies
 * replace the rows on page 1 or append them otherwise. Tapping an order's pay action goes through
 * the adapter callback, which opens fragment 342 with that order.
 */
package com.selnotec.activity.fragment.mine;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.OrderListAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.custom.XListView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.OrderListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.listener.ICallbackResult;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的订单: the orders of one status (EXTRA_VALUE "1" 待付款 .. "5" 待评论; none = all, type "0").
 * "去支付" opens the order's detail, where the pay mode is chosen and paid.
 */
public class OrderListFragment extends ActionBarFragment implements XListView.IXListViewListener {

	/**
	 * Indexed by the numeric order type, so "0" gives 全部订单 and "5" gives 待评论.
	 */
	private static final String[] TITLES = { "全部订单", "待付款", "待发货", "待收货", "已完成", "待评论" };
	private XListView listView;
	private OrderListAdapter adapter;
	private String orderType;
	/**
	 * 1-based page number sent as startpage.
	 */
	private int startPage = 1;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_order_list;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		orderType = mActivity.getIntent().getStringExtra("com.qianseit.westore.EXTRA_VALUE");
		// A missing or empty extra means all orders, type "0".
		if (TextUtils.isEmpty(orderType)) {
			orderType = "0";
		}
		// parseInt and the index hold only for the types "0" to "5".
		initActionBarForLeft(TITLES[Integer.parseInt(orderType)]);
		listView = (XListView) findViewById(R.id.listview);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Back from the detail (paid, cancelled, deleted, reviewed): reload page 1.
		startPage = 1;
		ProgressDialog.openDialog(mActivity);
		doGetOrderList();
	}

	private void doGetOrderList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", orderType);
		params.addQueryStringParameter("startpage", String.valueOf(startPage));
		// Page size 15.
		params.addQueryStringParameter("pagecount", "15");
		HttpUtil.getOrderList(params, new JsonCallBack(mActivity) {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				// Both the refresh header and the footer loading state end, whatever the reply.
				listView.stopRefresh();
				listView.stopLoadMore();
				if (!isSuccess) {
					// Undoes the increment from onLoadMore, so the next load-more asks for the
					// same page again.
					if (startPage > 1) {
						startPage--;
					}
					showToast(msg);
					return;
				}
				Type lt = new TypeToken<List<OrderListInfo>>() {}.getType();
				List<OrderListInfo> infos = new Gson().fromJson(resultObject.optString("orderlist"), lt);
				// The adapter and its callback are created only on the first reply; later replies
				// reuse them.
				if (adapter == null) {
					adapter = new OrderListAdapter(mActivity, infos, orderType);
					adapter.setOnCallBackResult(new ICallbackResult() {
						@Override
						public void OnBackResult(Object result) {
							// The callback passes an order number; each matching order opens the
							// order detail with that order.
							for (OrderListInfo info : adapter.getList()) {
								if (info.getOrderno().equals(result)) {
									startActivity(AgentActivity.intentForFragment(mActivity, 342)
											.putExtra("com.qianseit.westore.EXTRA_DATA", info));
								}
							}
						}
					});
					listView.setAdapter(adapter);
				} else if (startPage == 1) {
					adapter.refreshList(infos);
				} else {
					adapter.addAll(infos);
				}
				// An empty page changes only the footer label; the footer keeps its load-more
				// click.
				listView.setFooterText(infos.isEmpty() ? "已无更多" : "查看更多");
			}
		});
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads from page 1.
		startPage = 1;
		doGetOrderList();
	}

	@Override
	public void onLoadMore() {
		// Moves to the next page before the request; a failure moves it back.
		startPage++;
		doGetOrderList();
	}
}
