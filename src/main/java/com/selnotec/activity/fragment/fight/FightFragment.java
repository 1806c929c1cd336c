/*
 * Shows a paged list of match entries under a header holding an ad carousel, sort buttons, a
 * category popup grid and a city picker. initViews builds the views and the popup, initLists wires
 * the listeners, and initDatas restores the saved city and selects the rank button. The fields
 * type, cateId, currentCity, bdLocation and startPage together form the query that doFightList
 * sends, so every filter change sets one of them, resets startPage to 1 and calls doFightList
 * again. sendMessage loads the ads and the categories, and a swipe refresh reaches it through the
 * handler and ui(). doCheck runs on each resume and sets status, which createFight reads.
 */
package com.selnotec.activity.fragment.fight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.LoginActivity;
import com.selnotec.activity.adapter.AdListAdapter;
import com.selnotec.activity.adapter.FightListAdapter;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.CheckButtonGroup;
import com.selnotec.activity.custom.PickCityWindow;
import com.selnotec.activity.custom.XListView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.AdListInfo;
import com.selnotec.bean.FightListInfo;
import com.selnotec.bean.MyLocationClient;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.PixelUtil;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class FightFragment extends ActionBarFragment implements XListView.IXListViewListener,
		CheckButtonGroup.OnCheckBoxChangeListener {

	private XListView lvFight;
	/**
	 * Page number sent as "startpage". When it is 1, loadFightList replaces the adapter contents;
	 * any higher value makes it append, so every filter change must reset it to 1.
	 */
	private int startPage = 1;
	private SwipeRefreshLayout refreshLayout;
	/** Fragment右上角部分 */
	private View locationView;
	/** Fragment的标题部分 */
	private View actionBarView;
	private String type = "0"; // 0-按热度排序，1-地域排序, 3-按价格排序
	private CheckButtonGroup buttonGroup;
	/**
	 * Set only from the tag of a tapped category cell; each sort button clears it back to null.
	 */
	private String cateId;// 类别
	/**
	 * Either the restored city text or city plus district from the picker; while it equals "定位",
	 * doFightList sends no "area" parameter.
	 */
	private String currentCity = "";// 选择的地址
	/**
	 * Filled by doCheck from the response's "status" field, or "2" when the field is absent. It
	 * stays null until the first response, and in that case createFight skips the verification
	 * dialog.
	 */
	private String status;
	/** 头布局 */
	private View topView;
	private ViewFlow viewFlow;
	private CheckBox cbLocation;
	/**
	 * Created lazily the first time the location checkbox is checked.
	 */
	private PickCityWindow picker;
	private CircleFlowIndicator indic;
	private PopupWindow catePopWindow;

	/**
	 * Created by the first successful list load and reused after that.
	 */
	private FightListAdapter adapter;
	/** 立即发起 */
	private ImageView fight;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.fragment_fight;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft("约球吧");
		locationView = mInflater.inflate(R.layout.checkbox_location_view, null);
		cbLocation = (CheckBox) locationView.findViewById(R.id.cb_location);
		// The right container is emptied so the location checkbox is its only child.
		mActionBar.getRightContainer().removeAllViews();
		mActionBar.getRightContainer().addView(locationView);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.wave_frash_layout_fight_home);
		actionBarView = findViewById(R.id.header_fight);
		lvFight = (XListView) findViewById(R.id.lv_fight_list);

		topView = mInflater.inflate(R.layout.top_view_fight, null);
		fight = (ImageView) topView.findViewById(R.id.iv_fight_create);
		// The header is added here, before loadFightList sets the adapter, which older ListView
		// versions require.
		lvFight.addHeaderView(topView);

		buttonGroup = new CheckButtonGroup(topView, R.id.radio_rank, R.id.radio_outhere, R.id.radio_category,
				R.id.radio_price);

		initRefreshView();
		ProgressDialog.openDialog(mActivity);
		// This creates gvCate, which initLists uses to attach its item listener, so initViews must
		// run before initLists.
		initPopwindow();
	}

	@Override
	public void initLists(Bundle savedInstanceState) {
		topView.findViewById(R.id.radio_category).setOnClickListener(this);
		fight.setOnClickListener(this);
		buttonGroup.setOnCheckBoxChangeListener(this);
		cbLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box pops the picker under the title bar, seeded with the shown
				// city; unchecking it dismisses the picker if one exists.
				if (isChecked) {
					if (picker == null) {
						initPickCity();
					}
					picker.popup(actionBarView, cbLocation.getText().toString().trim());
				} else {
					if (picker != null) {
						picker.dismiss();
					}
				}
			}
		});

		gvCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView textView = (TextView) view;

				// prePosition is an adapter position, so the visible child is found by offsetting
				// it by the first visible position; a cell scrolled off screen is skipped.
				if (prePosition != -1) {
					// Only the previously selected cell's colour is reset here; cells that were
					// never tapped keep the default colour from CateAdapter.
					TextView preView = (TextView) parent.getChildAt(prePosition - parent.getFirstVisiblePosition());
					if (preView != null) {
						preView.setTextColor(getResources().getColor(R.color.westore_text_dark));
					}
				}
				textView.setTextColor(getResources().getColor(R.color.action_bar_color));
				prePosition = position;
				catePopWindow.dismiss();
				// The tag holds the category id that CateAdapter.bindView stored on the cell.
				cateId = (String) view.getTag();
				ProgressDialog.openDialog(mActivity);
				// Page 1, so the filtered result replaces the list rather than being appended.
				startPage = 1;
				doFightList();
			}
		});
	}

	/** 初始化选择地址 */
	private void initPickCity() {
		// The dialog is opened and closed around the picker's construction on the same thread.
		ProgressDialog.openDialog(mActivity);

		picker = new PickCityWindow(mActivity, actionBarView);
		picker.setOnCityInfoListener(new PickCityWindow.onCityInfoListener() {

			@Override
			public void cityBack(String city) {
				// Choosing "全城" filters by the city alone; any other choice appends the district
				// to the city text, e.g. city "A" and district "B" give area "AB".
				if (TextUtils.equals("全城", city)) {
					currentCity = cbLocation.getText().toString();
				} else {
					currentCity = cbLocation.getText().toString() + city;
				}
				startPage = 1;
				doFightList();
			}

			@Override
			public void onClose() {
				// Unchecking the box when the picker closes lets the next check open it again.
				cbLocation.setChecked(false);
			}
		});

		ProgressDialog.closeDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The view with this id belongs to the popup layout, so tapping it closes the category
		// popup.
		case R.id.transcult_view:
			if (null != catePopWindow) {
				catePopWindow.dismiss();
			}
			break;
		case R.id.iv_fight_create:
			createFight();
			break;
		case R.id.radio_category:
			// The category button toggles the popup, which opens below the sort bar.
			if (catePopWindow.isShowing()) {
				catePopWindow.dismiss();
			} else {
				catePopWindow.showAsDropDown(findViewById(R.id.ll_sort_bar));
			}
			break;
		}
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		// Restores the city that onDestroy saved, falling back to the "定位" placeholder.
		cbLocation.setText(Run.loadOptionString(mContext, "current_city", "定位"));
		if (TextUtils.equals(cbLocation.getText().toString(), "定位")) {
		}
		currentCity = cbLocation.getText().toString();
		// XListView's own pull-to-refresh is turned off because the SwipeRefreshLayout supplies
		// it; only load-more stays active.
		lvFight.setPullRefreshEnable(false);
		lvFight.setPullLoadEnable(true);
		lvFight.setSlidingConflict(true);
		lvFight.setXListViewListener(this);
		buttonGroup.checkId(R.id.radio_rank);
	}

	private void initPopwindow() {
		Point screenSize = Run.getScreenSize(mActivity.getWindowManager());
		View view = mInflater.inflate(R.layout.item_cate_list, null);
		gvCate = (GridView) view.findViewById(R.id.gv_cate);
		view.findViewById(R.id.transcult_view).setOnClickListener(this);
		// The popup is as wide as the screen and focusable. The background drawable below is what
		// lets outside touches dismiss it on older Android.
		catePopWindow = new PopupWindow(view, screenSize.x, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		catePopWindow.setOutsideTouchable(true);
		catePopWindow.setTouchable(true);
		catePopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		catePopWindow.setBackgroundDrawable(new BitmapDrawable());
		catePopWindow.update();
	}

	@Override
	public void onCheckChange(int id) {
		switch (id) {
		case R.id.radio_rank: // 热度
			type = "0";
			startPage = 1;
			cateId = null;
			doFightList();
			break;
		case R.id.radio_outhere:// 附近
			type = "1";
			startPage = 1;
			cateId = null;
			// For the nearby sort, the list request waits for the location callback so that
			// coordinates are included. bdLocation stays set afterwards, so later requests for
			// other sorts still carry coordinates.
			new MyLocationClient(mContext, new MyLocationClient.MyLocationListener() {

				@Override
				public void location(BDLocation location) {
					bdLocation = location;
					doFightList();
				}
			});
			break;
		case R.id.radio_price: // 价格
			type = "3";
			startPage = 1;
			cateId = null;
			doFightList();
			break;
		}
	}

	private void initRefreshView() {
		refreshLayout.setColorSchemeResources(R.color.action_bar_color);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A swipe sends message 0 after 1.5 s, and ui() then reloads everything; onDestroy
				// removes any pending message.
				mHandler.sendEmptyMessageDelayed(0, 1500);
			}
		});
	}

	@Override
	public void ui(int what, Message msg) {
		// Reloads ads and categories, then the first page of the list.
		sendMessage(null);
		startPage = 1;
		doFightList();
	}

	@Override
	public void sendMessage(Bundle savedInstanceState) {
		HttpUtil.getFightAdsList(new JsonCallBack() {

			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				// The ad response also stops both refresh indicators, because a swipe refresh
				// waits on it as well.
				stopRefresh();
				onStopLoad();
				if (isSuccess) {
					try {
						getAdList(resultObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showToast(msg);
				}
			}
		});

		// Categories are requested together with the ads, so each refresh also rebuilds the popup
		// grid.
		doGetFightSort();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The verification status is fetched again on every resume, so createFight sees the latest
		// value.
		doCheck();
		String areaName = Run.loadOptionString(mContext, "current_city", "定位");
		// The list reloads only when the stored city differs from the shown one and is not the
		// placeholder, e.g. when another screen saved a new city.
		if (!TextUtils.equals(areaName, cbLocation.getText().toString())) {
			if (!TextUtils.equals(areaName, "定位")) {
				currentCity = areaName;
				cbLocation.setText(areaName);
				startPage = 1;
				doFightList();
			}
		}
	}

	/** 获取广告列表 */
	private void getAdList(JSONObject object) throws Exception {
		JSONArray resultArray = object.getJSONArray("adlist");
		List<AdListInfo> adInfos = new ArrayList<AdListInfo>();
		for (int i = 0; i < resultArray.length(); i++) {
			JSONObject obj = resultArray.getJSONObject(i);
			String id = obj.optString("id");
			String type = obj.optString("type");
			String content = obj.optString("content");
			String imagepath = obj.optString("imagepath");

			AdListInfo info = new AdListInfo(id, type, content, imagepath);
			adInfos.add(info);
		}

		// The carousel and indicator views are looked up once and then cached.
		if (viewFlow == null) {
			viewFlow = (ViewFlow) topView.findViewById(R.id.viewflow);
		}
		if (indic == null) {
			indic = (CircleFlowIndicator) topView.findViewById(R.id.viewflowindic);
		}
		if (adInfos.size() >= 1) {
			AdListInfo info = adInfos.get(0);
			if (info.getHeight() != 0 && info.getWidth() != 0) {
				// The banner height keeps the first ad's aspect ratio at screen width: width 1080
				// with an ad of 600×300 gives 1080*300/600 = 540. Multiplying before dividing
				// keeps integer precision.
				int height = (Run.getScreenSize(mActivity.getWindowManager()).x * info.getHeight() / info.getWidth());
				findViewById(R.id.framelayout).setLayoutParams(
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
			}
		}
		viewFlow.setAdapter(new AdListAdapter(mActivity, adInfos));
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(3000);
		viewFlow.startAutoFlowTimer();
	}

	/** 获取约战列表 */
	private void doFightList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", type);
		// Coordinates are sent whenever a location has been obtained, whatever the sort type.
		if (bdLocation != null) {
			params.addQueryStringParameter("longitude", String.valueOf(bdLocation.getLongitude()));
			params.addQueryStringParameter("latitude", String.valueOf(bdLocation.getLatitude()));
		}
		if (!TextUtils.equals("定位", currentCity)) {
			params.addQueryStringParameter("area", currentCity);
		}
		params.addQueryStringParameter("category", cateId);
		params.addQueryStringParameter("startpage", String.valueOf(startPage));
		// Fixed page size of 15 entries.
		params.addQueryStringParameter("pagecount", "15");

		HttpUtil.getFightList(params, new JsonCallBack() {

			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				onStopLoad();
				stopRefresh();
				if (isSuccess) {
					try {
						loadFightList(resultObject);
					} catch (Exception e) {
						// A failed page rolls the counter back so the next load-more asks for the
						// same page again; page 1 is never decremented.
						if (startPage > 1) {
							startPage--;
						}
					}
				} else if (startPage > 1) {
					startPage--;
				}
			}
		});
	}

	private void loadFightList(JSONObject resultObject) throws Exception {
		Gson gson = new Gson();
		Type lt = new TypeToken<List<FightListInfo>>() {
		}.getType();
		// Gson maps the "matchlist" string into FightListInfo objects.
		List<FightListInfo> infos = gson.fromJson(resultObject.getString("matchlist"), lt);
		// The first successful load creates the adapter whatever startPage is; later loads replace
		// or append according to startPage.
		if (null == adapter) {
			adapter = new FightListAdapter(mActivity, infos);
			lvFight.setAdapter(adapter);
		} else {
			if (startPage == 1) {
				adapter.refreshList(infos);
			} else {
				adapter.addAll(infos);
			}
		}

		// With an empty list, the footer offers a clickable prompt to create a match. Otherwise an
		// empty page shows "no more" and a non-empty page shows "see more".
		if (adapter.getCount() <= 0) {
			lvFight.setFooterText("暂无约战信息,赶紧去创建吧", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					createFight();
				}
			});
		} else {
			if (infos.size() <= 0) {
				lvFight.setFooterText("已无更多");
			} else {
				lvFight.setFooterText("查看更多");
			}
		}
	}

	/** 创建约战 */
	private void createFight() {
		// Users who are not logged in go to the login screen first.
		if (BaseApplication.getInstance().getUserId_2() == null) {
			startActivity(new Intent(mActivity, LoginActivity.class));
		} else if (TextUtils.equals("0", status)) {
			identifyDialog();
		} else {
			mActivity.startActivity(AgentActivity.intentForFragment(mActivity, 321));
		}
	}

	// 实名认证提示
	private void identifyDialog() {
		// Cancel only closes the dialog; confirm opens AgentActivity with fragment code 320.
		new AlertDialog.Builder(mActivity).setMessage("你还没有实名认证，需要提示验证(上传身份证)").setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mActivity.startActivity(AgentActivity.intentForFragment(mActivity, 320));
			}
		}).create().show();
	}

	private void doCheck() {
		HttpUtil.checkValidate("0", new JsonCallBack(false) {

			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if (isSuccess) {
					try {
						// A missing "status" key yields "2", which createFight treats like any
						// value other than "0".
						status = resultObject.optString("status", "2");
					} catch (Exception e) {
					}
				}
			}
		});
	}

	private void stopRefresh() {
		// The indicator is cleared only while it is spinning.
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		// XListView's pull refresh restarts at page 1.
		startPage = 1;
		doFightList();
	}

	@Override
	public void onLoadMore() {
		// The page advances before the request is sent. A failed load rolls it back.
		++startPage;
		doFightList();
	}

	private void onStopLoad() {
		lvFight.stopRefresh();
		lvFight.stopLoadMore();
		// Labels the refresh time shown by XListView.
		lvFight.setRefreshTime("刚刚");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The shown city is persisted for the next initDatas and onResume, and the pending delayed
		// refresh is dropped so ui() does not run after destroy.
		Run.savePrefs(mContext, "current_city", cbLocation.getText().toString().trim());
		mHandler.removeMessages(0);
	}

	/** 约战类别 */
	private GridView gvCate;
	/** 当前选中的位置 */
	private int prePosition = -1;
	/** 当前位置经纬度 */
	private BDLocation bdLocation;

	/** 获取约战类别 */
	private void doGetFightSort() {
		HttpUtil.getFightCateList(new JsonCallBack() {

			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if (isSuccess) {
					try {
						Gson gson = new Gson();
						Type lt = new TypeToken<List<CateListInfo>>() {
						}.getType();
						// Gson fills CateListInfo by matching its field names to the JSON keys
						// "id" and "title" in "matchcatelist".
						List<CateListInfo> infos = gson.fromJson(resultObject.getString("matchcatelist"), lt);
						gvCate.setAdapter(new CateAdapter(mActivity, infos));
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Holds one category as parsed by Gson; it is never built by hand.
	 */
	private class CateListInfo {
		String id;
		String title;
	}

	/**
	 * Shows each category as a centred plain TextView whose tag carries the category id read by
	 * the grid's click listener.
	 */
	private class CateAdapter extends BaseListAdapter<CateListInfo> {

		public CateAdapter(Context context, List<CateListInfo> list) {
			super(context, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			// A new cell gets the dark text colour, padding and a white background; a recycled
			// cell keeps whatever colour it last had.
			if (convertView == null) {
				textView = new TextView(FightFragment.this.mActivity);
				textView.setTextSize(14);
				textView.setTextColor(FightFragment.this.getResources().getColor(R.color.westore_text_dark));
				textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundResource(R.color.white);
				int pading = PixelUtil.dp2px(10);
				textView.setPadding(pading, pading, pading, pading);
				convertView = textView;
			} else {
				// reuse the recycled cell so its text gets updated
				textView = (TextView) convertView;
			}

			CateListInfo info = getList().get(position);
			textView.setText(decoderToUTF_8(info.title) + "");
			textView.setTag(decoderToUTF_8(info.id));
			return convertView;
		}

	}
}
