/*
 * Lists withdrawal methods through WithdrawalAdapter and opens a detail screen for the tapped row.
 * The row position is passed as a string in the title extra, which WithdrawDetailFragment reads as
 * its "0", "1" or "2" type code, so the adapter's row order must match those codes.
 */
package com.selnotec.activity.fragment.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.WithdrawalAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.ydh6.sports.R;

public class WithdrawFragment extends ActionBarFragment {
    private ListView listView;

    private WithdrawalAdapter mAdapter;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_withdraw;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForLeft(getString(R.string.withdraw_money));

        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void initLists(Bundle savedInstanceState) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 2 opens AgentActivity with 360 and extra "2"; positions 0 and 1 open it
                // with 272 and extras "0" and "1".
                startActivity(AgentActivity.intentForFragment(mActivity, position == 2 ? 360 : 272).putExtra("com.qianseit.westore.EXTRA_TITLE", String.valueOf(position)));
            }
        });
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        mAdapter = new WithdrawalAdapter(mActivity);
        listView.setAdapter(mAdapter);
    }

}
