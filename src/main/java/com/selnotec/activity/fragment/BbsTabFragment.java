/*
 * Builds the community home screen from three parts: an auto-scrolling ad carousel, the user's own
 * circles and a list of recommended circles. doGetAllDate fetches the BBS home list once, and its
 * callback fills the ads, the user's circles and the recommended circles in that order. A
 * pull-to-refresh posts a delayed handler message that reaches ui() and triggers a refetch.
 * EventBus events, registered in onCreate and unregistered in onDestroy, either reload everything
 * (a CircleListInfo event) or remove one joined circle locally (a String event). doReFreshView
 * only adjusts the empty-state panel and focus; it does not fetch.
 */
package com.selnotec.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.AdListAdapter;
import com.selnotec.activity.adapter.CommListAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.MyListView;
import com.selnotec.activity.custom.MyScrollView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.activity.lecloud.LiveListActivity;
import com.selnotec.bean.AdListInfo;
import com.selnotec.bean.CircleListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class BbsTabFragment extends ActionBarFragment {

	private MyListView lvGroupRecommend, lvMyGroup;
	private ViewFlow viewFlow;
	private CircleFlowIndicator indic;
	private CommListAdapter myGroupAdapter;
	private CommListAdapter listAdapter;
	/**
	 * Backing list for myGroupAdapter; later fetches pass new data through refreshList.
	 */
	private List<CircleListInfo> myGroupInfos=new ArrayList<CircleListInfo>();
	/**
	 * Handed to listAdapter at creation; getRecommendList later reassigns this field to each newly
	 * parsed list.
	 */
	private List<CircleListInfo> recommendInfos=new ArrayList<CircleListInfo>();
	private Button allComm;
	private SwipeRefreshLayout refreshLayout;
	private LinearLayout llEmptyCircle;
	private View scrollIndicatorUpState;
	private MyScrollView scrollView;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_bbs;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here rather than with the views, and unregistered in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForOnlyTitle("社区");
		lvGroupRecommend = (MyListView) findViewById(R.id.lv_group_recommend);
		lvMyGroup = (MyListView) findViewById(R.id.lv_my_group);
		allComm = (Button) findViewById(R.id.btn_go_all_group);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.wave_frash_layout_bbs_home);
		llEmptyCircle = (LinearLayout) findViewById(R.id.ll_empty_mycircle, true);
		scrollIndicatorUpState = findViewById(R.id.scrollIndicatorUpState);
		// Stays hidden until the first successful fetch makes it visible.
		allComm.setVisibility(View.INVISIBLE);
		scrollView = (MyScrollView) findViewById(R.id.scrollview);
		findViewById(R.id.btn_live).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(mActivity,
								LiveListActivity.class));
					}
				});
	}

	@Override
	public void initLists(Bundle savedInstanceState) {
		allComm.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Waits 1.5 seconds, then message 0 reaches ui(), which refetches; onDestroy
				// removes any pending message.
				mHandler.sendEmptyMessageDelayed(0, 1500);
			}
		});
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {

		initRefreshView();
		// Both adapters wrap the field lists; the trailing argument selects their list mode.
		myGroupAdapter = new CommListAdapter(mActivity,  myGroupInfos, CommListAdapter.HOME_CIRCLE_LIST);
		listAdapter = new CommListAdapter(mActivity, recommendInfos, CommListAdapter.ALL_CIRCLE_LIST);
		lvMyGroup.setAdapter(myGroupAdapter);
		lvGroupRecommend.setAdapter(listAdapter);

	}

	private void initRefreshView() {
		refreshLayout.setColorSchemeResources(R.color.action_bar_color);
	}

	@Override
	public void ui(int what, Message msg) {
		// Every handler message triggers a full reload, whatever its what value.
		doGetAllDate();
	}

	@Override
	public void sendMessage(Bundle savedInstanceState) {
		doGetAllDate();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment skips the refresh on resume.
		if(!this.isHidden()){
			doReFreshView();
		}
	}

	/**
	 * 刷新数据
	 */
	public void doReFreshView() {

		// Logged out: the my-circles list is cleared and the empty panel is shown, but only once
		// the adapter exists.
		if (BaseApplication.getInstance().getUserId_2()== null) {

			if (null != myGroupAdapter) {
				myGroupAdapter.getList().clear();
				llEmptyCircle.setVisibility(View.VISIBLE);
				myGroupAdapter.notifyDataSetChanged();
			}
		}else{
			// Logged in: the panel is shown only when the adapter exists and is empty; a null
			// adapter hides it.
			if(null!=myGroupAdapter&&myGroupAdapter.getCount()==0){
				llEmptyCircle.setVisibility(View.VISIBLE);
			}else{
				llEmptyCircle.setVisibility(View.GONE);
			}
		}
		scrollIndicatorUpState.setFocusable(true);
		scrollIndicatorUpState.setFocusableInTouchMode(true);
		scrollIndicatorUpState.requestFocus();

	}

	private void doGetAllDate() {
		// The progress dialog is skipped during a pull refresh, because the swipe spinner is
		// already showing.
		if(!refreshLayout.isRefreshing()){
			ProgressDialog.openDialog(mActivity);
		}
		HttpUtil.getBbsHomeList(new JsonCallBack() {

			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				// Runs before the isSuccess check, so a failed request also ends the pull refresh.
				stopRefresh();
				if (isSuccess) {
					try {
						if(allComm.getVisibility() == View.INVISIBLE){
							allComm.setVisibility(View.VISIBLE);
						}
						// A missing "adlist" array throws here, so both circle lists are skipped
						// as well and the exception is dropped.
						getAdList(resultObject);
						getMyCircleList(resultObject);
						getRecommendList(resultObject);
					} catch (Exception e) {
					}

				}
			}
		});
	}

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

		if (viewFlow == null) {
			viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		}
		if (indic == null) {
			indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		}

		// The first ad's size sets the carousel height; for example, a 1080px-wide screen with a
		// 600x300 (width x height) ad gives 1080*300/600 = 540px. A zero width or height skips
		// this step and avoids division by zero.
		if (adInfos.size() >= 1) {
			AdListInfo info = adInfos.get(0);
			if (info.getHeight() != 0 && info.getWidth() != 0) {
				int height = Run.getScreenSize(mActivity.getWindowManager()).x
						* info.getHeight() / info.getWidth();
				findViewById(R.id.framelayout).setLayoutParams(
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, height));
			}
		}

		viewFlow.setAdapter(new AdListAdapter(mActivity, adInfos));
		// The side buffer is sized to the number of ads.
		viewFlow.setmSideBuffer(adInfos.size()); // 实际图片张数
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500l);
		viewFlow.setSelection(3000); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放

	}

	private void getMyCircleList(JSONObject object) throws Exception {
		JSONArray resultArray = object.getJSONArray("mycirclelist");
		Gson gson = new Gson();
		Type lt = new TypeToken<List<CircleListInfo>>() {
		}.getType();
		List<CircleListInfo> infos = gson
				.fromJson(resultArray.toString(), lt);
		if (llEmptyCircle == null) {
			llEmptyCircle = (LinearLayout) findViewById(
					R.id.ll_empty_mycircle, true);
		}
		// The empty panel follows the parsed count: it is shown for zero entries and hidden
		// otherwise.
		if (infos.size() <= 0) {
			llEmptyCircle.setVisibility(View.VISIBLE);
		} else {
			llEmptyCircle.setVisibility(View.GONE);
		}
		myGroupAdapter.refreshList(infos);
	}

	private void getRecommendList(JSONObject object) throws Exception {
		JSONArray resultArray = object.getJSONArray("recommendlist");
		Gson gson = new Gson();
		Type lt = new TypeToken<List<CircleListInfo>>() {
		}.getType();
		// Replaces the field with the newly parsed list object.
		recommendInfos = gson
				.fromJson(resultArray.toString(), lt);
		listAdapter.refreshList(recommendInfos);
	}

	/**
	 * Any posted CircleListInfo reloads all sections.
	 */
	public void onEventMainThread(CircleListInfo info) {
		doGetAllDate();
	}

	/**
	 * The String is treated as a circle id. The first matching entry is marked not joined, its
	 * status is cleared and it is removed; if nothing matches, the list is unchanged.
	 */
	public void onEventMainThread(String circleId) {
		for (int i = 0; i < myGroupAdapter.getCount(); i++) {
			CircleListInfo info = myGroupAdapter.getItem(i);
			if (TextUtils.equals(circleId, info.getId())) {
				info.setIsjoin("0");
				info.setStatus(null);
				myGroupAdapter.remove(i);
				break;
			}
		}

		// The panel is only shown here, never hidden, since this path can only shrink the list.
		if (myGroupAdapter.getCount() <= 0) {
			llEmptyCircle.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The button and the empty panel open the same screen.
		if (v == allComm ) {
			startActivity(AgentActivity.intentForFragment(mActivity, 292));
		} else if (v == llEmptyCircle) {
			startActivity(AgentActivity.intentForFragment(mActivity, 292));
		}
	}

	/**
	 * 停止刷新
	 */
	private void stopRefresh(){
		if(refreshLayout.isRefreshing()){
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a pending refresh so ui() cannot refetch after destruction.
		mHandler.removeMessages(0);
		EventBus.getDefault().unregister(this);
	}
}
