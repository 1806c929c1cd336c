/*
 * Lists the user's products that have reminders, fetched 15 per page, and lets each row cancel its
 * reminder. The first load and swipe refresh both post message 0 to mHandler, and ui() turns that
 * into doGetMyAlert; swipe refresh waits 1.5 s first. Each response replaces the adapter's list on
 * page 1 or appends to it. A successful toggle removes the row and its entry in the "skilltime"
 * preference JSON.
 */
package com.selnotec.activity.fragment.home;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.XListView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.ProductSecKillInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.ImageLoadHelper;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class SecKillRemindFragment extends ActionBarFragment implements XListView.IXListViewListener {

	private XListView listView;
	private KillRemindAdapter adapter;
	/**
	 * One-based page sent as "startpage"; load-more raises it, refreshes reset it, and a failed
	 * parse lowers it again but never below 1.
	 */
	private int startPage = 1;
	private SwipeRefreshLayout mWaveSwipeRefreshLayout;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_kill_remind;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft("提醒");
		listView = (XListView) findViewById(R.id.listview);
		mWaveSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.wave_frash_layout);
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		mWaveSwipeRefreshLayout.setColorSchemeResources(R.color.action_bar_color);
		// The progress dialog opens before the first fetch, which goes through the handler rather
		// than a direct call.
		ProgressDialog.openDialog(mActivity);
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void initLists(Bundle savedInstanceState) {
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);//内部的刷新效果不要了
		listView.setXListViewListener(this);
		mWaveSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The refresh is delayed by 1.5 s, and it reloads from page 1.
				startPage = 1;
				mHandler.sendEmptyMessageDelayed(0, 1500);
			}
		});
	}

	/**
	 * Every handler message triggers a fetch; this fragment only ever posts what 0.
	 */
	@Override
	public void ui(int what, android.os.Message msg) {
		doGetMyAlert();
	};

	private void doGetMyAlert() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("startpage", String.valueOf(startPage));
		params.addQueryStringParameter("pagecount", String.valueOf(15));
		HttpUtil.getMyAlertList(params, new JsonCallBack(mActivity) {

			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				// Loading indicators and the swipe spinner are stopped whatever the result.
				onStopLoad();
				if (mWaveSwipeRefreshLayout.isRefreshing()) {
					mWaveSwipeRefreshLayout.setRefreshing(false);
				}
				// Parsing is tried even when isSuccess is false; an exception only rolls back the
				// page and leaves the list as it was.
				try {
					paserJsonObject(resultObject);
				} catch (Exception e) {
					if (startPage > 1) {
						startPage--;
					}
				}
			}
		});
	}

	/**
	 * Works like the flash-sale list parser without the countdown; the footer tells an empty first
	 * page from an empty later page.
	 */
	private void paserJsonObject(JSONObject resultObject) throws Exception {
		Gson gson = new Gson();
		java.lang.reflect.Type lt = new TypeToken<List<ProductSecKillInfo>>() {
		}.getType();
		List<ProductSecKillInfo> infos = gson
			.fromJson(resultObject.optString("productlist"), lt);
		if (adapter == null) {
			adapter = new KillRemindAdapter(mContext, infos);
			listView.setAdapter(adapter);
		} else {
			if (startPage == 1) {
				adapter.refreshList(infos);
			} else {
				adapter.addAll(infos);
			}
		}
		if (infos.size() <= 0) {
			if (startPage == 1) {
				listView.setFooterText("您还没有设置商品提醒!");
			} else {
				listView.setFooterText("没有提醒的商品啦!");
			}
		} else {
			listView.setFooterText("查看更多");
		}
	}


	private class KillRemindAdapter extends BaseListAdapter<ProductSecKillInfo> {

		public KillRemindAdapter(Context context, List<ProductSecKillInfo> list) {
			super(context, list);
		}

		@Override
		public View bindView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_kill_remind, null);
			}
			ImageView ivHead = ViewHolder.get(convertView, R.id.iv_head);
			TextView tvTime = ViewHolder.get(convertView, R.id.tv_time);
			TextView tvTitle = ViewHolder.get(convertView, R.id.tv_name);
			TextView tvPrice = ViewHolder.get(convertView, R.id.tv_new_price);
			TextView tvOldPrice = ViewHolder.get(convertView, R.id.tv_old_price);
			TextView tvCount = ViewHolder.get(convertView, R.id.tv_count);
			ImageButton btnRemind = ViewHolder.get(convertView, R.id.btn_remind);
			ProductSecKillInfo info = getList().get(position);
			mImageLoader.displayImage(info.getImagepath(), ivHead,
				ImageLoadHelper.setOptions(2));
			// Alert time, name and alert count pass through decoderToUTF_8; prices are shown as
			// given, with no fallback.
			tvTime.setText(decoderToUTF_8(info.getAlerttime()));
			tvTitle.setText(decoderToUTF_8(info.getName()));
			tvPrice.setText(getString(R.string.money_common_2, info.getPrice()));
			tvOldPrice.setText(getString(R.string.money_common_2, info.getMarketprice()));
			tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tvCount.setText(decoderToUTF_8(info.getAlertcount()) + "人已设置提醒");
			// Any alert value other than "0", null included, shows the cancel icon.
			if (TextUtils.equals("0", info.getAlert())) {
				btnRemind.setImageResource(R.drawable.icon_btn_remind);
			} else {
				btnRemind.setImageResource(R.drawable.icon_btn_cancel_remind);
			}
			// Only the button gets a listener; tapping elsewhere on the row does nothing.
			setOnInViewClickListener(R.id.btn_remind, listener);
			return convertView;
		}

		private onInternalClickListener listener = new onInternalClickListener() {

			@Override
			public void OnClickListener(View parentV, View v, Integer position, Object values,
			boolean isLongClick) {
				ProductSecKillInfo info = (ProductSecKillInfo) values;
				// The row position is passed so the row can be removed once the server confirms.
				doAlert(position, info.getId());
			}
		};
	}

	private void saveAlert(List<ProductSecKillInfo> infos) {
		int hour;
		int minute;
		for (int i = 0; i < infos.size(); i++) {
			ProductSecKillInfo info = infos.get(i);
			String[] split = info.getAlerttime().split(":");
			for (int j = 0; j < split.length; j++) {
				hour = Integer.parseInt(split[0]);
				minute = Integer.parseInt(split[1]);
			}
		}
	}

	/**
	 * Toggles the reminder on the server and, on success, drops the product from the "skilltime"
	 * map and from the list.
	 */
	private void doAlert(final int position, final String productid) {
		ProgressDialog.openDialog(mActivity);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("productid", productid);
		HttpUtil.setAlert(params, new JsonCallBack(mActivity) {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				showToast(msg);
				if (isSuccess) {
					String time = Run.loadOptionString(mContext, "skilltime", null);
					try {
						// A missing or unparsable preference is ignored, and the row is removed
						// anyway.
						JSONObject result = new JSONObject(time);
						result.remove(productid);
						Run.savePrefs(mContext, "skilltime", result.toString());
					} catch (Exception e) {}

					// Removes by the position captured at bind time.
					adapter.remove(position);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		startPage = 1;
		doGetMyAlert();
	}

	@Override
	public void onLoadMore() {
		// The page counter moves forward first; the callback lowers it again if parsing fails.
		startPage++;
		doGetMyAlert();
	}

	private void onStopLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears pending message 0 so that a delayed swipe refresh does not fetch after the
		// fragment is destroyed.
		mHandler.removeMessages(0);
	}

}
