/*
 * Shows the service terms. The action bar gets the terms title with the left button, and the
 * single text view of the shared plain-text layout gets the terms string resource.
 */
package com.selnotec.activity.fragment.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.selnotec.activity.base.ActionBarFragment;
import com.ydh6.sports.R;

/**
 * A plain screen: a title and its text.
 */
public class ServiceTermFragment extends ActionBarFragment {

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_plain_text;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft(getString(R.string.service_terms));
		((TextView) findViewById(R.id.tv_plain_text)).setText(R.string.service_terms_text);
	}
}
