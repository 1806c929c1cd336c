// Stand-in for the Flyco animation library (not served): only the members this app calls.
package com.flyco.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

/** A set of property animations played on one view; subclasses fill it in setAnimation. */
public abstract class BaseAnimatorSet {
	protected long duration = 500;
	protected AnimatorSet animatorSet = new AnimatorSet();

	public abstract void setAnimation(View view);

	/** Plays the animation on view; end runs when it finishes (or at once when animators are off). */
	public void playOn(View view, final Runnable end) {
		view.setAlpha(1);
		view.setTranslationX(0);
		view.setTranslationY(0);
		view.setRotation(0);
		animatorSet = new AnimatorSet();
		setAnimation(view);
		animatorSet.setDuration(duration);
		if (end != null) {
			animatorSet.addListener(new AnimatorListenerAdapter() {
				private boolean done;

				@Override
				public void onAnimationEnd(Animator animation) {
					if (!done) {
						done = true;
						end.run();
					}
				}
			});
		}
		animatorSet.start();
	}

	protected float dp(View view, float dp) {
		return dp * view.getResources().getDisplayMetrics().density;
	}
}
