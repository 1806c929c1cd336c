/*
 * Shows the wallet screen as four rows (balance, commission, pay and withdrawal), each of which
 * opens another fragment through AgentActivity. sendMessage sends a user with no id to the login
 * screen and closes this activity. Each onResume calls doGetBalance, whose callback stores the
 * balance and commission strings and rebuilds the list. The row click handler later reads those
 * same fields to pass them on to the balance and commission screens.
 */
package com.selnotec.activity.fragment.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.LoginActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.custom.MyListView;
import com.selnotec.bean.ItemBeam;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * ClassName:MyWalletFragment Description:我的钱包
 *
 */
public class MyWalletFragment extends ActionBarFragment {

	/**ListView */
    private MyListView listView;
    
    /**
     * Balance text as returned by the server, and commission formatted to two decimals. Both are
     * written before the rows are built, so any row click sees the values from the latest
     * successful fetch.
     */
    private String balance;
    private String commission;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_my_wallet;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForLeft(getString(R.string.my_wallet));
        listView = (MyListView) findViewById(R.id.listview);

    }

    @Override
    public void initDatas(Bundle savedInstanceState) {

    }

    @Override
    public void initLists(Bundle savedInstanceState) {
        
    }

    @Override
    public void sendMessage(Bundle savedInstanceState) {
        // A null from getUserId_2 is treated as not logged in.
        if (BaseApplication.getInstance().getUserId_2() == null) {
            startActivity(new Intent(mActivity, LoginActivity.class));
            mActivity.finish();
        }
    }

    @Override
    public void onResume() {
        // Fetching in onResume means the figures are reloaded each time the fragment returns to
        // the foreground, such as after coming back from a screen opened from the list.
        super.onResume();
      //获取自己的余额
        doGetBalance();
        
    }

	private void doGetBalance() {
		
		HttpUtil.getMyBalance(new JsonCallBack() {
			
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if (isSuccess) {
					try {
						
						balance = resultObject.optString("balance");
						// incomes is read as a number and formatted with two decimals (3.456
						// becomes "3.46" and 10 becomes "10.00"); balance is shown as received.
						double incomes = resultObject.optDouble("incomes");
						DecimalFormat df = new DecimalFormat("0.00");
						
						commission = df.format(incomes);
						List<ItemBeam> beams = new ArrayList<ItemBeam>();
						 // The first two rows get their amounts wrapped in money_common_2, while
						 // the pay and withdrawal rows are built without one.
						 beams.add(new ItemBeam(0, R.string.balance , 279, getString(R.string.money_common_2, balance)));
				            beams.add(new ItemBeam(0, R.string.commission, 376, getString(R.string.money_common_2, commission)));
				            beams.add(new ItemBeam(0, R.string.pay, 264));
				            beams.add(new ItemBeam(0, R.string.withdraw_money, 265));
				            // A new adapter replaces the old one on every successful fetch, so
				            // after each success the list shows exactly these four rows.
				            listView.setAdapter(new MyAdapter(mActivity, beams));
					} catch (Exception e) {
						
					}
				} else {
					// On failure the previous list, if any, stays and only the server message is
					// shown.
					showToast(msg);
				}
			}
		});
		
		
		
		
	}


    private class MyAdapter extends BaseListAdapter<ItemBeam> {

        public MyAdapter(Context context, List<ItemBeam> list) {
            super(context, list);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_account_home, null);
            }
            ImageView itemHead = ViewHolder.get(convertView, R.id.iv_item);
            TextView tvName = ViewHolder.get(convertView, R.id.tv_item_name);
            TextView tvTip = ViewHolder.get(convertView, R.id.tv_right_tip);
            final ItemBeam itemBeam = getList().get(position);
            // An icon value of 0 hides the image view.
            if (itemBeam.icon == 0) {
                itemHead.setVisibility(View.GONE);
            } else {
                itemHead.setImageResource(itemBeam.icon);
            }
            // A row with no message gets empty text, so a reused row view does not keep another
            // row's amount.
            if (itemBeam.msg != null) {
                tvTip.setText(itemBeam.msg);
            } else {
                tvTip.setText("");
            }

            tvName.setText(itemBeam.name);
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	// Rows are matched by their name resource. The balance row sends balance under
                	// EXTRA_DATA, and the commission row sends commission under EXTRA_VALUE, the
                	// key IncomesFragment reads for its total. The pay and withdrawal rows open
                	// their fragment with no extra.
                	if (itemBeam.name == R.string.balance) {
                		startActivity(AgentActivity.intentForFragment(mActivity, itemBeam.fragment).putExtra(
                		        "com.qianseit.westore.EXTRA_DATA", balance));
					} else if(itemBeam.name == R.string.pay){
						startActivity(AgentActivity.intentForFragment(mActivity, itemBeam.fragment));
					} else if(itemBeam.name == R.string.withdraw_money){//提现
						startActivity(AgentActivity.intentForFragment(mActivity, itemBeam.fragment));
					} else if(itemBeam.name == R.string.commission){//佣金提成
						startActivity(AgentActivity.intentForFragment(mActivity, itemBeam.fragment).putExtra("com.qianseit.westore.EXTRA_VALUE", commission));
					}
                	
                	
                }
            });

            return convertView;
        }
    }

}
