/*
 * Shows the tel-charge agreement title and text on the shared plain-text layout.
 */
package com.selnotec.activity.fragment.home;

import android.os.Bundle;
import android.widget.TextView;

import com.selnotec.activity.base.ActionBarFragment;
import com.ydh6.sports.R;

/**
 * A plain screen: a title and its text.
 */
public class TelChargeAgreement extends ActionBarFragment {

	@Override
	public int getContentViewLayoutID() {
		// The same frag_plain_text layout that AboutUsFragment fills with its own text.
		return R.layout.frag_plain_text;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft(getString(R.string.tel_charge_agreement));
		((TextView) findViewById(R.id.tv_plain_text)).setText(R.string.tel_charge_agreement_text);
	}
}
