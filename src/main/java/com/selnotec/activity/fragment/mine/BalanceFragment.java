/*
 * Lists the user's balance history in an XListView, with a RadioGroup switching between the two
 * kinds of entry and the current balance passed in through the launching intent. The selected tab
 * sets type to "0" or "1", and doGetBalance sends type and startPage to the finance list service.
 * parserJsonObject turns "billlist" into DetailInfo rows, replacing the list on page 1 and
 * appending on later pages. The inner adapter reads the shared type field while binding, so its
 * labels follow the current tab.
 */
package com.selnotec.activity.fragment.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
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
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * 余额
 */
public class BalanceFragment extends ActionBarFragment implements RadioGroup.OnCheckedChangeListener, XListView
		.IXListViewListener {
	private RadioGroup rgBalance;
	private TextView btnRecharge;
	private TextView tvMyBalance;
	private XListView lvBalance;
	private BalanceDetailAdapter adapter;
	/**
	 * Holds "0" for the rb_outlay tab or "1" for rb_income; it is sent as the request's "type" and
	 * read by BalanceDetailAdapter.bindView.
	 */
	private String type;
	private int startPage = 1;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_balance;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft("余额");
		lvBalance = (XListView) findViewById(R.id.lv_balance);
		rgBalance = (RadioGroup) findViewById(R.id.rg_balance);
		tvMyBalance = (TextView) findViewById(R.id.tv_my_balance);
		btnRecharge = (TextView) findViewById(R.id.btn_recharge, true);
	}

	@Override
	public void initLists(Bundle savedInstanceState) {
		rgBalance.setOnCheckedChangeListener(this);
		lvBalance.setXListViewListener(this);

	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		// When the listener from initLists is already attached, checking rb_outlay here runs
		// onCheckedChanged, which sets type to "0" and loads page 1.
		rgBalance.check(R.id.rb_outlay);
		lvBalance.setPullRefreshEnable(false);
		lvBalance.setPullLoadEnable(true);
		Intent intent = mActivity.getIntent();
		if (intent != null) {
			String myBalance = intent.getStringExtra("com.qianseit.westore.EXTRA_DATA");
			// The balance string from the intent is formatted through money_common_2 as it
			// arrives, with no parsing.
			tvMyBalance.setText(getString(R.string.money_common_2, myBalance));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnRecharge) {
			startActivity(AgentActivity.intentForFragment(mActivity, 264));
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab resets startPage to 1 so that parserJsonObject replaces the adapter's rows
		// instead of appending the other tab's entries.
		if (checkedId == R.id.rb_outlay) {
			type = "0";
			startPage = 1;
			ProgressDialog.openDialog(mActivity);
			doGetBalance();
		} else if (checkedId == R.id.rb_income) {
			type = "1";
			startPage = 1;
			ProgressDialog.openDialog(mActivity);
			doGetBalance();
		}
	}

	private void doGetBalance() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("startpage", String.valueOf(startPage));
		params.addQueryStringParameter("pagecount", "15");
		HttpUtil.getFinanceList(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				onStopLoad();
				// Both a failed response and a parse error undo the increment from onLoadMore. For
				// example, failing on page 3 leaves startPage at 2.
				if (isSuccess) {
					try {
						parserJsonObject(resultObject);
					}
					catch (Exception e) {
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
	 * Exceptions from Gson or from the size check propagate to doGetBalance, which rolls the page
	 * back.
	 */
	private void parserJsonObject(JSONObject resultObject) throws Exception {
		Gson gson = new Gson();
		Type listType = new TypeToken<List<DetailInfo>>() {
		}.getType();
		List<DetailInfo> infos = gson.fromJson(resultObject.optString("billlist"), listType);
		if (adapter == null) {
			adapter = new BalanceDetailAdapter(mContext, infos);
			lvBalance.setAdapter(adapter);
		} else {
			// Page 1 comes from a tab switch or a refresh and replaces all rows; any later page is
			// a load-more and is appended.
			if (startPage == 1) {
				adapter.refreshList(infos);
			} else {
				adapter.addAll(infos);
			}
		}
		// An empty page shows the end-of-list footer text; otherwise the load-more text is shown.
		if (infos.size() <= 0) {
			lvBalance.setFooterText("已无更多");
		} else {
			lvBalance.setFooterText("查看更多");
		}
	}

	/**
	 * Reloads page 1, which parserJsonObject applies with refreshList.
	 */
	@Override
	public void onRefresh() {
		startPage = 1;
		doGetBalance();
	}

	@Override
	public void onLoadMore() {
		// The counter goes up before the request and is rolled back when the request fails.
		startPage++;
		doGetBalance();
	}

	private void onStopLoad() {
		lvBalance.stopRefresh();
		lvBalance.stopLoadMore();
		lvBalance.setRefreshTime("刚刚");
	}

	/**
	 * Inner class so bindView can read the fragment's type field and string resources.
	 */
	private class BalanceDetailAdapter extends BaseListAdapter<DetailInfo> {
		public BalanceDetailAdapter(Context context, List<DetailInfo> list) {
			super(context, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_balance_detail, null);
			}
			TextView tvBalance = (TextView) ViewHolder.get(convertView, R.id.tv_balance_income);
			TextView balance = (TextView) ViewHolder.get(convertView, R.id.tv_balance);
			TextView balancePro = (TextView) ViewHolder.get(convertView, R.id.tv_balance_project);
			TextView tvTime = (TextView) ViewHolder.get(convertView, R.id.tv_balance_time);
			TextView tvSource = (TextView) ViewHolder.get(convertView, R.id.tv_balance_content);
			DetailInfo info = getList().get(position);
			tvBalance.setText(getString(R.string.money_common_2, info.amount));
			tvTime.setText(info.datetime);
			tvSource.setText(info.source);
			// The header and item labels depend on the current tab, not on the row. Rows bound
			// while type is neither "0" nor "1" keep whatever labels the recycled view already
			// had.
			if (TextUtils.equals("0", type)) {
				balance.setText(getString(R.string.outlay_money));
				balancePro.setText(getString(R.string.outlay_project));
			} else if (TextUtils.equals("1", type)) {
				balance.setText(getString(R.string.income_money));
				balancePro.setText(getString(R.string.income_project));
			}
			return convertView;
		}
	}

	/**
	 * Gson fills the fields by their names from each "billlist" entry; bindView shows only amount,
	 * datetime and source.
	 */
	private class DetailInfo {
		String id;
		String amount;
		String source;
		String datetime;
		String orderno;
	}
}
