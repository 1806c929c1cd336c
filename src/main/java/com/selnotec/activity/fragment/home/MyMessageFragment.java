/*
 * Shows the 我的消息 title bar, whose "设置" action opens the message settings screen, and places
 * SystemMessageFragment inside it as a child fragment.
 */
package com.selnotec.activity.fragment.home;

import android.os.Bundle;

import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.custom.ActionBarView;
import com.ydh6.sports.R;

/**
 * 我的消息: hosts the system messages and opens the message settings (304).
 */
public class MyMessageFragment extends ActionBarFragment {

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_my_message;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForBoth("我的消息", 0, "设置", new ActionBarView.onRightImageButtonClickListener() {
			@Override
			public void onClick() {
				startActivity(AgentActivity.intentForFragment(mActivity, AgentActivity.FRAG_MSG_SETTING));
			}
		});
		// On recreation the child FragmentManager restores the existing SystemMessageFragment, so
		// a new one is added only on first creation.
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction()
					.replace(R.id.message_container, new SystemMessageFragment()).commit();
		}
	}
}
