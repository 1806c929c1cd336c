/*
 * Shows one flash-sale time slot's products, fetched 15 per page, with a countdown and a per-row
 * remind or buy button. initDatas parses the slot's JSON (id, status, time) from the arguments,
 * sets the banner and isStart from its status, then loads page 1; load-more and refresh change
 * startPage and fetch again. Each response fills the adapter, replacing on page 1 and appending
 * otherwise, and restarts the countdown from the server's "dictime". When the countdown ends,
 * isFinish changes later row binding and clicks. Toggling a reminder also updates a
 * product-id-to-time map kept as JSON in the "skilltime" preference.
 */
package com.selnotec.activity.fragment.home;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.CountDownView;
import com.selnotec.activity.custom.XListView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.ProductSecKillInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.listener.TimeEndListener;
import com.selnotec.util.ImageLoadHelper;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SecKillChildFragment extends ActionBarFragment implements XListView.IXListViewListener {

	private XListView listView;
	/**
	 * One-based page number sent as "startpage": load-more raises it, refresh resets it to 1, and
	 * a failed load lowers it again but never below 1.
	 */
	private int startPage = 1;
	private SecondKillAdapter adapter;
	private CountDownView countTime;
	private FrameLayout fraCountTime;
	private TextView tvKill;
	/**
	 * True for slot status "1" or "2" and false for "0"; it is handed to the countdown on each
	 * load, and any other status leaves it false.
	 */
	private boolean isStart;
	/**
	 * Set only by the countdown's end listener and never cleared here.
	 */
	private boolean isFinish;
	/**
	 * Slot data from the arguments; its "status" drives the banner, the row buttons and both click
	 * paths.
	 */
	private JSONObject timeObject;
	/**
	 * Last "dictime" string from the server, parsed as a long and read as seconds when a reminder
	 * time is stored.
	 */
	private String dictTime;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_second_kill_child;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		listView = (XListView) findViewById(R.id.listview);
		// The countdown is built in code and placed into the frame container below.
		countTime = new CountDownView(mActivity);
		fraCountTime = (FrameLayout) findViewById(R.id.fra_count_time);
		tvKill = (TextView) findViewById(R.id.tv_kill);

		fraCountTime.addView(countTime);
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			String result = bundle.getString("com.qianseit.westore.EXTRA_VALUE");
			// A parse failure is ignored, leaving timeObject unset.
			try {
				timeObject = new JSONObject(result);
			} catch (Exception e) {
			}
		}
		// Status "0" shows the upcoming banner, "1" the running banner, and "2" hides the banner.
		String status = timeObject.optString("status");
		if (TextUtils.equals("0", status)) {
			tvKill.setVisibility(View.VISIBLE);
			tvKill.setText("即将开始 " + timeObject.optString("time") + "开抢");
			isStart = false;
		} else if (TextUtils.equals("1", status)) {
			tvKill.setVisibility(View.VISIBLE);
			tvKill.setText("抢购中 " + timeObject.optString("time") + "开抢");
			isStart = true;
		} else if (TextUtils.equals("2", status)) {
			tvKill.setVisibility(View.GONE);
			isStart = true;
		}
		doGetSecKillList();
	}

	@Override
	public void initLists(Bundle savedInstanceState) {
		// Only pull-up load-more is on; pull-to-refresh is off, though onRefresh still resets to
		// page 1 when called.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		// The end listener only flips the flag, so rows already shown keep their buttons until
		// they are bound again.
		countTime.setTimeEndListener(new TimeEndListener() {

			@Override
			public void isTimeEnd() {
				isFinish = true;
			}
		});
	}

	/**
	 * Requests the current page for this slot, sending its id, its status, startPage and a fixed
	 * page size of 15.
	 */
	private void doGetSecKillList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("timeid", timeObject.optString("id"));
		params.addQueryStringParameter("status", timeObject.optString("status"));
		params.addQueryStringParameter("startpage", String.valueOf(startPage));
		params.addQueryStringParameter("pagecount", String.valueOf(15));
		HttpUtil.getSeckillProList(params, new JsonCallBack() {

			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				// Runs before the success check so the list's loading indicators stop whatever the
				// outcome.
				onStopLoad();
				if (isSuccess) {
					try {
						paserJsonObject(resultObject);
					} catch (Exception e) {
						e.printStackTrace();
						// Rolling back makes the next load-more ask for the same page again: if
						// page 3 fails, startPage returns to 2 and the next load-more requests 3.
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

	/**
	 * Any exception here, such as a "dictime" that Long.parseLong rejects, reaches the caller's
	 * catch, which rolls back startPage; the adapter is not touched because that step comes after.
	 */
	private void paserJsonObject(JSONObject resultObject) throws Exception {
		Gson gson = new Gson();
		java.lang.reflect.Type lt = new TypeToken<List<ProductSecKillInfo>>() {
		}.getType();
		List<ProductSecKillInfo> infos = gson
			.fromJson(resultObject.optString("productlist"), lt);
		dictTime = resultObject.optString("dictime");
		// The countdown is reset and restarted on every successful load, load-more pages included.
		countTime.setTime(isStart, Long.parseLong(dictTime));
		countTime.start();
		// The first response creates and attaches the adapter; later ones replace the list on page
		// 1 or append to it.
		if (adapter == null) {
			adapter = new SecondKillAdapter(mContext, infos);
			listView.setAdapter(adapter);
		} else {
			if (startPage == 1) {
				adapter.refreshList(infos);
			} else {
				adapter.addAll(infos);
			}
		}
		// The footer shows one of three texts: an empty first page, an empty later page, or a page
		// that had items.
		if (infos.size() <= 0) {
			if (startPage == 1) {
				listView.setFooterText("商品已经抢完,下次再来吧!");
			} else {
				listView.setFooterText("没有更多商品啦");
			}
		} else {
			listView.setFooterText("查看更多");
		}
	}

	@Override
	public void onDestroy() {
		// Stops the countdown before the fragment's own teardown.
		countTime.stop();
		super.onDestroy();
	}

	/**
	 * v must be the clicked ImageButton, since its icon is switched to match the server's reply.
	 */
	private void doAlert(final ProductSecKillInfo info, View v) {
		final String productid = info.getId();
		final ImageButton btnRemind = (ImageButton) v;
		ProgressDialog.openDialog(mActivity);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("productid", productid);
		HttpUtil.setAlert(params, new JsonCallBack(mActivity) {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				showToast(msg);
				if (isSuccess) {
					String status;
					try {
						status = resultObject.optString("status");
						// The preference holds a JSON object of product id to alert time in
						// milliseconds; when it is empty or "{}", a new object is started with a
						// "today" key in yyyyMMdd form.
						String time = Run.loadOptionString(mContext, "skilltime", null);
						JSONObject result;
						if (TextUtils.isEmpty(time) || TextUtils.equals("{}", time)) {
							result = new JSONObject();
							SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
							String today = format.format(new Date(System.currentTimeMillis()));
							result.put("today", today);
						} else {
							result = new JSONObject(time);
						}
						// Server status "0" means the reminder is now off, so the icon reverts and
						// the entry is removed; "1" means it is on and an entry is stored.
						if (TextUtils.equals("0", status)) {
							btnRemind.setImageResource(R.drawable.icon_btn_remind);
							info.setAlert(status);
							result.remove(productid);
							Run.savePrefs(mContext, "skilltime", result.toString());
						} else if (TextUtils.equals("1", status)) {
							btnRemind.setImageResource(R.drawable.icon_btn_cancel_remind);
							info.setAlert(status);
							// For dictTime "3600" this stores the current time plus 3,600,000 ms,
							// one hour ahead; if no list load has set dictTime yet, parseLong
							// throws and the catch below takes it.
							long times = System.currentTimeMillis() + Long.parseLong(dictTime) * 1000;
							result.put(productid, "" + times);
							Run.savePrefs(mContext, "skilltime", result.toString());
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	@Override
	public void onRefresh() {
		startPage = 1;
		doGetSecKillList();
	}

	@Override
	public void onLoadMore() {
		// The page counter moves forward before the request, and is rolled back if the request
		// or its parsing fails.
		startPage++;
		doGetSecKillList();
	}

	private void onStopLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Stamps the list's refresh-time label with a fixed text.
		listView.setRefreshTime("刚刚");
	}

	private class SecondKillAdapter extends BaseListAdapter<ProductSecKillInfo> {

		public SecondKillAdapter(Context context, List<ProductSecKillInfo> list) {
			super(context, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A view is inflated only when none is recycled; ViewHolder.get then looks up its
				// children.
				convertView = mInflater.inflate(R.layout.item_second_kill, null);
			}
			ImageView ivHead = ViewHolder.get(convertView, R.id.iv_head);
			TextView tvName = ViewHolder.get(convertView, R.id.tv_name);
			TextView tvSkillPrice = ViewHolder.get(convertView, R.id.tv_new_price);
			TextView tvPrice = ViewHolder.get(convertView, R.id.tv_old_price);
			TextView tvCount = ViewHolder.get(convertView, R.id.tv_count);
			ImageButton btnRemind = ViewHolder.get(convertView, R.id.btn_remind);
			ProductSecKillInfo info = getList().get(position);
			mImageLoader.displayImage(info.getImagepath(), ivHead,
				ImageLoadHelper.setOptions(2));
			// A missing price falls back to "0.00" through Run.isEmpty.
			tvPrice.setText(getString(R.string.money_common_2,
				Run.isEmpty(info.getMarketprice(), "0.00")));
			tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tvSkillPrice.setText(getString(R.string.money_common_2,
				Run.isEmpty(info.getPrice(), "0.00")));
			tvCount.setText("已售" + info.getSales() + "件");
			tvName.setText(decoderToUTF_8(info.getName()));
			// In an upcoming slot the icon follows the product's alert flag; otherwise product
			// status "0" hides the button and "1" shows the buy icon. Other values keep whatever
			// icon the recycled view had.
			String status = timeObject.optString("status");
			btnRemind.setVisibility(View.VISIBLE);
			if (TextUtils.equals("0", status)) {
				if (TextUtils.equals("0", info.getAlert())) {
					btnRemind.setImageResource(R.drawable.icon_btn_remind);
				} else if (TextUtils.equals("1", info.getAlert())) {
					btnRemind.setImageResource(R.drawable.icon_btn_cancel_remind);
				}
			} else {
				if (TextUtils.equals("0", info.getStatus())) {
					btnRemind.setVisibility(View.GONE);
				} else if (TextUtils.equals("1", info.getStatus())) {
					btnRemind.setImageResource(R.drawable.icon_btn_qianggou);
				}
			}
			// This visibility check runs last; it only hides, so a button hidden above stays hidden.
			if (isFinish) {
				btnRemind.setVisibility(View.GONE);
			}
			// Both the button and the whole row route to the same listener.
			setOnInViewClickListener(R.id.btn_remind, listener);
			setOnInViewClickListener(R.id.convertView, listener);
			return convertView;
		}

		private onInternalClickListener listener = new onInternalClickListener() {

			@Override
			public void OnClickListener(View parentV, View v, Integer position, Object values,
			boolean isLongClick) {
				// values is the ProductSecKillInfo of the clicked row.
				ProductSecKillInfo info = (ProductSecKillInfo) values;
				String status = timeObject.optString("status");
				switch (v.getId()) {
					case R.id.btn_remind:
						// Both alert states call doAlert, since the server call toggles the
						// reminder and reports the new state.
						if (TextUtils.equals("0", status)) {
							if (TextUtils.equals("0", info.getAlert())) {
								doAlert(info, v);
							} else if (TextUtils.equals("1", info.getAlert())) {
								doAlert(info, v);
							}
						} else {
							// In a running or ended slot the button opens the product page in
							// flash-sale mode only for product status "1".
							if (TextUtils.equals("1", info.getStatus())) {
								startActivity(AgentActivity.intentForFragment(mActivity,
									338)
									.putExtra("com.qianseit.westore.EXTRA_VALUE", info.getId())
									.putExtra("isSecTime", true));
							}
						}
						break;
					case R.id.convertView:
						// A row tap opens the product page; isSecTime is true only when the slot
						// is not upcoming and the countdown has not ended.
						String timeStatus = timeObject.optString("status");
						if (TextUtils.equals("0", timeStatus)) {
							startActivity(AgentActivity.intentForFragment(mActivity,
								338)
								.putExtra("com.qianseit.westore.EXTRA_VALUE", info.getId()).putExtra("isSecTime", false));
						} else {
							if (isFinish) {
								startActivity(AgentActivity.intentForFragment(mActivity,
									338)
									.putExtra("com.qianseit.westore.EXTRA_VALUE", info.getId()).putExtra("isSecTime", false));
							} else {
								startActivity(AgentActivity.intentForFragment(mActivity,
									338)
									.putExtra("com.qianseit.westore.EXTRA_VALUE", info.getId()).putExtra("isSecTime", true));
							}
						}
						break;
				}

			}
		};
	}
}
