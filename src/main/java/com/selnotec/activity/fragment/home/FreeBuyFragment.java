/*
 * Shows a paged list of free-purchase products, filtered by a sort tab and an optional area picked
 * from the action bar. Changing the tab, picking a city, swiping to refresh, pulling up to load
 * more, or resuming after the stored city has changed all reset or advance startPage and then call
 * doGetProductList. That method queries HttpUtil.getFreeProList with type, area, startpage and a
 * page size of 15. Its callback parses "productlist" with Gson into the adapter, replacing the
 * list on page 1 and appending on later pages, and sets the footer text from whether the page came
 * back empty. The fields type, currentCity and startPage are the state shared between these
 * triggers and the request.
 */
package com.selnotec.activity.fragment.home;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.adapter.GoodsListAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.CheckButtonGroup;
import com.selnotec.activity.custom.PickCityWindow;
import com.selnotec.activity.custom.XListView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.ProductListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/***
 * type: cb_all(0) cb_point(1) cb_sales(2) cb_hot(3)
 */
public class FreeBuyFragment extends ActionBarFragment implements
		XListView.IXListViewListener {
	private SwipeRefreshLayout refreshLayout;
	private CheckBox cbLocation;
	private CheckButtonGroup checkGroup;
	private XListView lvFree;
	private View locationView;
	private GoodsListAdapter adapter;
	private PickCityWindow picker;
	/**
	 * Sent as the area query parameter; initDatas empties it when the stored city is still the
	 * placeholder default, and the city picker rebuilds it from the checkbox label.
	 */
	private String currentCity = "";
	/**
	 * Set to "0" through "3" by the tab listener and sent as the type query parameter.
	 */
	private String type;
	private View topView;

	private List<ProductListInfo> productInfos = new ArrayList<ProductListInfo>();

	/**
	 * One-based page number sent as startpage; every new query resets it to 1, onLoadMore raises
	 * it, and a parse failure rolls it back.
	 */
	private int startPage = 1;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_free_buy;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft("免费购");
		// The location checkbox replaces whatever the action bar's right container held, so it is
		// the only view there.
		locationView = mInflater.inflate(R.layout.checkbox_location_view, null);
		cbLocation = (CheckBox) locationView.findViewById(R.id.cb_location);
		mActionBar.getRightContainer().removeAllViews();
		mActionBar.getRightContainer().addView(locationView);
		lvFree = (XListView) findViewById(R.id.lv_free_list);
		topView = findViewById(R.id.ll_parent_view);
		checkGroup = new CheckButtonGroup(topView, R.id.cb_all, R.id.cb_point,
				R.id.cb_sales, R.id.cb_hot);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.wave_frash_layout);

	}

	@Override
	public void initLists(Bundle savedInstanceState) {
		lvFree.setXListViewListener(this);
		// Pull-down refresh on the list is off because the SwipeRefreshLayout handles refresh, so
		// the list only drives load-more.
		lvFree.setPullRefreshEnable(false);
		lvFree.setPullLoadEnable(true);
		checkGroup.setOnCheckBoxChangeListener(listener);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				lvFree.setFooterText("");
				// The reload is delayed 1.5 s by posting message 0, which ui() handles by fetching
				// page 1; onDestroy removes any pending message 0.
				mHandler.sendEmptyMessageDelayed(0, 1500);
			}
		});

		cbLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The picker is created on the first toggle and reused after that, so its listener
				// is attached only once.
				if (picker == null) {
					picker = new PickCityWindow(mActivity, mActionBar);
					picker.setOnCityInfoListener(new PickCityWindow.onCityInfoListener() {

						@Override
						public void onClose() {
							cbLocation.setChecked(false);
						}

						@Override
						public void cityBack(String city) {
							// For that one label the area is the checkbox text alone; any other
							// pick is appended, so label A with district B gives "AB".
							if (TextUtils.equals("全城", city)) {
								currentCity = cbLocation.getText().toString();
							} else {
								currentCity = cbLocation.getText().toString()
										+ city;
							}
							startPage = 1;
							doGetProductList();
						}
					});
				}
				// The checkbox state mirrors the popup: checking it opens the picker with the
				// trimmed label, unchecking it dismisses, and onClose unchecks it again.
				if (isChecked) {
					picker.popup(mActionBar, cbLocation.getText().toString()
							.trim());
				} else {
					picker.dismiss();
				}
			}
		});

	}

	private CheckButtonGroup.OnCheckBoxChangeListener listener = new CheckButtonGroup.OnCheckBoxChangeListener() {

		@Override
		public void onCheckChange(int id) {
			// Each tab sets the type code listed in the class comment and restarts paging at page
			// 1 before fetching.
			switch (id) {
			case R.id.cb_all:
				startPage = 1;
				type = "0";
				doGetProductList();
				break;
			case R.id.cb_point:
				startPage = 1;
				type = "1";
				doGetProductList();
				break;
			case R.id.cb_sales:
				startPage = 1;
				type = "2";
				doGetProductList();
				break;
			case R.id.cb_hot:
				startPage = 1;
				type = "3";
				doGetProductList();
				break;
			}

		}
	};

	@Override
	public void initDatas(Bundle savedInstanceState) {
		refreshLayout.setColorSchemeResources(R.color.action_bar_color);
		// When no city is stored, the placeholder default is shown as the label but, just below,
		// cleared from the filter value.
		currentCity = Run.loadOptionString(mContext, "current_city", "定位");
		cbLocation.setText(currentCity);
		if (TextUtils.equals("定位", currentCity)) {
			currentCity = "";
		}
		checkGroup.checkId(R.id.cb_all);
	}

	@Override
	public void ui(int what, Message msg) {
		// Runs for the delayed message posted by the swipe refresh.
		startPage = 1;
		doGetProductList();
	}

	private void doGetProductList() {
		// The progress dialog is skipped while the swipe spinner is already showing.
		if (!refreshLayout.isRefreshing()) {
			ProgressDialog.openDialog(mActivity);
		}
		lvFree.setFooterText("");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", type);
		// The area parameter is left out only when currentCity equals the placeholder exactly.
		if (!TextUtils.equals(currentCity, "定位")) {
			params.addQueryStringParameter("area", currentCity);
		}
		params.addQueryStringParameter("startpage", String.valueOf(startPage));
		params.addQueryStringParameter("pagecount", "15");
		HttpUtil.getFreeProList(params, new JsonCallBack() {

			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				// Both list loaders and the swipe spinner stop before parsing, so they stop even
				// if parsing throws.
				onStopLoad();
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
				try {
					parserJsonObject(resultObject);
				} catch (Exception e) {
					// Undoing the increment makes the next load-more ask for the same page again;
					// page 1 is never lowered.
					if (startPage > 1) {
						startPage--;
					}
				}
			}
		});
	}

	private void parserJsonObject(JSONObject resultObject) throws Exception {
		Gson gson = new Gson();
		Type listType = new TypeToken<List<ProductListInfo>>() {
		}.getType();
		productInfos = gson.fromJson(resultObject.getString("productlist"),
				listType);
		// The first response creates the adapter from this page; later responses replace the list
		// on page 1 and append on page 2 and above.
		if (adapter == null) {
			adapter = new GoodsListAdapter(mActivity,
					GoodsListAdapter.TYPE_HORIZONTAL, productInfos, true);
			lvFree.setAdapter(adapter);
		} else {
			if (startPage == 1) {
				adapter.refreshList(productInfos);
			} else {
				adapter.addAll(productInfos);
			}
		}
		// An empty first page shows the sold-out footer, an empty later page shows the end-of-list
		// footer, and any non-empty page shows the load-more hint.
		if (productInfos.size() <= 0) {
			if (startPage == 1) {
				lvFree.setFooterText("对不起,您来晚了!商品抢光啦!");
			} else {
				lvFree.setFooterText("没有更多商品啦!");
			}
		} else {
			lvFree.setFooterText("查看更多");
		}
	}

	@Override
	public void onRefresh() {
		startPage = 1;
		doGetProductList();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request, so after page 1 this asks for page 2.
		startPage++;
		doGetProductList();
	}

	private void onStopLoad() {
		lvFree.stopRefresh();
		lvFree.stopLoadMore();
		lvFree.setRefreshTime("刚刚");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the pending delayed refresh keeps ui() from fetching after the fragment is
		// gone.
		mHandler.removeMessages(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A city stored elsewhere that differs from the label and is not the placeholder becomes
		// the filter and label, and the all tab is checked again.
		String areaName = Run.loadOptionString(mContext, "current_city", "定位");
		if (!TextUtils.equals(areaName, cbLocation.getText().toString())
				&& !TextUtils.equals(areaName, "定位")) {
			currentCity = areaName;
			cbLocation.setText(areaName);
			checkGroup.checkId(R.id.cb_all);
		}
	}

}
