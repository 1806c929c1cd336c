/*
 * Shows the fragment_customer layout under a left-side action bar titled 客服, with no further
 * behaviour.
 */
package com.selnotec.activity.fragment.fight;

import android.os.Bundle;

import com.selnotec.activity.base.ActionBarFragment;
import com.ydh6.sports.R;

public class CustomerServiceFragment extends ActionBarFragment {

	@Override
	public int getContentViewLayoutID() {
		return R.layout.fragment_customer;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		initActionBarForLeft("客服");
	}

}
