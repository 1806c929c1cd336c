// Stand-in for the Flyco dialog library (not served): only the members this app calls.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.flyco.animation.BaseAnimatorSet;

/**
 * A Dialog whose content comes from onCreateView; setUiBeforShow runs once after the view is set.
 * The show animation plays when the dialog starts, the dismiss animation before it closes.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
	protected Context context;
	protected float widthScale = 1;
	protected boolean dimEnabled = true;
	private BaseAnimatorSet showAnim;
	private BaseAnimatorSet dismissAnim;
	private View contentView;
	private boolean dismissing;

	public BaseDialog(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window background here is plain white, while Flyco's own BaseDialog sets a
		// transparent window background so that only the content view draws a background.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public abstract View onCreateView();

	public abstract void setUiBeforShow();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = onCreateView();
		setContentView(contentView);
		setUiBeforShow();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Window window = getWindow();
		int width = widthScale >= 1 ? ViewGroup.LayoutParams.MATCH_PARENT
				: (int) (context.getResources().getDisplayMetrics().widthPixels * widthScale);
		window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (dimEnabled) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		if (showAnim != null) {
			showAnim.playOn(contentView, null);
		}
	}

	@SuppressWarnings("unchecked")
	public T widthScale(float widthScale) {
		this.widthScale = widthScale;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T showAnim(BaseAnimatorSet showAnim) {
		this.showAnim = showAnim;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T dismissAnim(BaseAnimatorSet dismissAnim) {
		this.dismissAnim = dismissAnim;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T dimEnabled(boolean dimEnabled) {
		this.dimEnabled = dimEnabled;
		return (T) this;
	}

	/** Plays the dismiss animation (if any), then closes. */
	@Override
	public void dismiss() {
		if (dismissAnim == null || contentView == null || !isShowing()) {
			superDismiss();
			return;
		}
		if (dismissing) {
			return;
		}
		dismissing = true;
		dismissAnim.playOn(contentView, new Runnable() {
			@Override
			public void run() {
				dismissing = false;
				superDismiss();
			}
		});
	}

	/** Closes at once, without the dismiss animation. */
	public void superDismiss() {
		super.dismiss();
	}
}
