/*
 * Hosts LiveListFragment in the action_bar_activity layout, placing it in the do_activity_fragment
 * container.
 */
package com.selnotec.activity.lecloud;

import android.os.Bundle;

import com.selnotec.activity.base.BaseActivity;
import com.selnotec.activity.fragment.live.LiveListFragment;
import com.ydh6.sports.R;

/**
 * The live list on a screen of its own (the community page's live button): hosts LiveListFragment.
 */
public class LiveListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_bar_activity);
		// The fragment is added only on a first creation. After a recreate, the fragment manager
		// brings back the existing one instead of replacing it with a fresh list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.do_activity_fragment, new LiveListFragment()).commit();
		}
	}
}
