// Stand-in for the Flyco dialog library (not served): only the members this app calls.
package com.flyco.dialog.widget.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/** A full-width dialog at the bottom of the screen; the optional animateView shrinks behind it while shown. */
public abstract class BottomBaseDialog<T extends BottomBaseDialog<T>> extends BaseDialog<T> {
	protected View animateView;

	public BottomBaseDialog(Context context) {
		this(context, null);
	}

	public BottomBaseDialog(Context context, View animateView) {
		super(context);
		this.animateView = animateView;
	}

	@Override
	protected void onStart() {
		super.onStart();
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (animateView != null) {
			animateView.animate().scaleX(0.9f).scaleY(0.9f).setDuration(300).start();
		}
	}

	@Override
	public void superDismiss() {
		if (animateView != null) {
			animateView.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
		}
		super.superDismiss();
	}
}
