/*
 * Shows a reply-editing screen from its layout, with an action bar holding a title and a submit
 * label; this class sets up nothing else.
 */
package com.selnotec.activity.fragment.bbs;

import android.os.Bundle;

import com.selnotec.activity.base.ActionBarFragment;
import com.ydh6.sports.R;

public class ReplyEditFragment extends ActionBarFragment {

	@Override
	public int getContentViewLayoutID() {
		return R.layout.fragment_reply_edit;

	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		initActionBarForBoth("如果的事", 0, "提交", null);
	}

}
