/*
 * Makes the radio buttons found by id under one parent act as a single-choice group: each newly
 * checked button unchecks the previous one, and its id is reported to the listener.
 */
package com.selnotec.activity.custom;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class CheckButtonGroup implements CompoundButton.OnCheckedChangeListener {
	private RadioButton oldCheckBox;
	private OnCheckBoxChangeListener listener;
	private View parentView;

	public CheckButtonGroup(View view, int... id) {
		parentView = view;
		for (int i = 0; i < id.length; i++) {
			RadioButton cb = (RadioButton) view.findViewById(id[i]);
			cb.setOnCheckedChangeListener(this);
		}
	}

	public void checkId(int id) {
		RadioButton rb = (RadioButton) parentView.findViewById(id);
		// Checking a button that is already checked fires no change callback, so the listener is
		// called directly.
		if (rb.isChecked()) {
			if (listener != null)
				listener.onCheckChange(id);
		} else {
			rb.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (listener != null && isChecked) {
			listener.onCheckChange(buttonView.getId());
		}
		// Unchecking the old button re-enters this method with isChecked false, and the check
		// above keeps that from reaching the listener.
		if (oldCheckBox != null)
			oldCheckBox.setChecked(false);

		oldCheckBox = (RadioButton) buttonView;

	}

	public void setOnCheckBoxChangeListener(OnCheckBoxChangeListener listener) {
		this.listener = listener;
	}

	public interface OnCheckBoxChangeListener {
		public void onCheckChange(int id);
	}

}
