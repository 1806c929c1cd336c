/*
 * Shows a paged list of commission income records fetched from the server, inside a
 * pull-to-refresh layout: a top pull reloads from the first page and a bottom pull appends the
 * next page. initViews shows a total passed in through the fragment arguments, wires the refresh
 * listener and requests page 1. getIncomesList's callback builds the adapter on the first success
 * and appends to it on later ones. The page counter startPage is shared between the refresh
 * listener and the callback, which moves it back when a later page fails.
 */
package com.selnotec.activity.fragment.mine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.Income;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class IncomesFragment extends ActionBarFragment {


	

	private ListView recyclerView;
	

	private SwipyRefreshLayout refresh_layout;
	/**
	 * 1-based page number sent as pageNumber; only a top pull resets it to 1.
	 */
	private int startPage = 1;
	private IncomeAdapter adapter;

	private TextView tv_total;
	/* (non-Javadoc)
	 * @see com.selnotec.activity.base.ActionBarFragment#getContentViewLayoutID()
	 */
	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_incomes;
	}
	
	/* (non-Javadoc)
	 * @see com.selnotec.activity.base.ActionBarFragment#initViews(Bundle)
	 */
	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft("佣金列表");
		 recyclerView = (ListView) findViewById(R.id.listview);
		refresh_layout = (SwipyRefreshLayout) findViewById(R.id.refresh_layout);
		tv_total = (TextView) findViewById(R.id.tv_total);
		// The total arrives as a preformatted string, and MyWalletFragment's commission row sends
		// its two-decimal commission under this same key. When the value is absent or empty, the
		// layout's own text for tv_total stays.
		String total = getArguments().getString("com.qianseit.westore.EXTRA_VALUE");
		if (!TextUtils.isEmpty(total) ) {
			tv_total.setText(total);
		}
		initRefreshView();
		ProgressDialog.openDialog(mActivity);
		getIncomesList();
	}
	
	
	
	private void initRefreshView(){
		refresh_layout.setColorSchemeResources(R.color.action_bar_color);
		
		refresh_layout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection dir) {
				if (dir == SwipyRefreshLayoutDirection.TOP) {
					// Resetting the page and clearing the rows first means the page-1 response is
					// appended to an empty adapter, so the list is replaced rather than
					// duplicated.
					startPage = 1;
					
					if (adapter != null) {
						adapter.clear();
					}
					getIncomesList();
				} else if (dir == SwipyRefreshLayoutDirection.BOTTOM) {
					// The page number is bumped before the request and is rolled back on
					// failure, so a failed load asks for that page again on the next bottom pull.
					startPage++;
					getIncomesList();
				}
			}
		});
		
		
	
	}
	

	/**
	 * 获取数据列表
	 */
	private void getIncomesList() {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageNumber", startPage + "");
		// Every request asks for a fixed page size of 15.
		params.addQueryStringParameter("pageSize", "15");
		HttpUtil.getIncomeList(params, new JsonCallBack() {
			
			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				// The spinner is stopped for both pull directions before the result is checked, so
				// a failed request does not leave the indicator running.
				refresh_layout.setRefreshing(false);
				if (isSuccess) {

					Gson gson = new Gson();
					//缺省的转换类型
					Type type = new TypeToken<List<Income>>() {
					}.getType();

					List<Income> liveList = gson.fromJson(
							resultObject.optString("incomeList"), type);

					// The adapter is created once, with the first successful page; every later
					// page, including a page 1 reloaded after a top pull, is appended to that same
					// adapter.
					if (adapter == null) {
						adapter = new IncomeAdapter(mActivity, liveList);
						recyclerView.setAdapter(adapter);
					} else {
						adapter.addAll(liveList);
					}
				} else if (startPage > 1) {
					// Page 1 is never rolled back, so the counter stays at least 1; for example, a
					// failed page 3 returns the counter to 2.
					startPage--;
				}
				
			}
		});

	}

	
	
	private class IncomeAdapter extends BaseListAdapter<Income> {

		public IncomeAdapter(Context context, List<Income> list) {
			super(context, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_balance_detail,
						null);
			}

			TextView tvBalance = ViewHolder.get(convertView,
					R.id.tv_balance_income); // 佣金金额
			TextView balance = ViewHolder.get(convertView,
					R.id.tv_balance);
			TextView balancePro = ViewHolder.get(convertView,
					R.id.tv_balance_project);
			TextView tvTime = ViewHolder.get(convertView,
					R.id.tv_balance_time);

			TextView tvSource = ViewHolder.get(convertView,
					R.id.tv_balance_content);

			Income info = getList().get(position);
			DecimalFormat df = new DecimalFormat("0.00");
			// Amounts are shown with exactly two decimals (12.5 becomes "12.50") and then inserted
			// into the money_common_2 string.
			String commission = df.format(info.getAmount());
			// 佣金收益
			tvBalance.setText(getString(R.string.money_common_2,
					commission));

			// createDate is treated as epoch milliseconds by Date and printed as year-month-day
			// hour:minute:second in the device's default time zone.
			long time = info.getCreateDate();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String formattedTime = format.format(new Date(time));

			tvTime.setText(formattedTime);//日期
			// Source 1 gets the revenue-share label; every other value, including unknown ones,
			// gets the tip-income label.
			if (info.getSource() == 1) {
				tvSource.setText("分成收入");
			} else {
				tvSource.setText("打赏收入");
			}
			balance.setText("佣金金额：");
			balancePro.setText("佣金来源：");

			return convertView;
		}
	}
	

}
