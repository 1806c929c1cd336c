// Stand-in for the Flyco animation library (not served): only the members this app calls.
package com.flyco.animation.BounceEnter;

import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

/** Rises in from below and bounces into place. */
public class BounceBottomEnter extends BaseAnimatorSet {
	public BounceBottomEnter() {
		duration = 700;
	}

	@Override
	public void setAnimation(View view) {
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1),
				ObjectAnimator.ofFloat(view, "translationY", dp(view, 250), -dp(view, 30), dp(view, 10), 0));
	}
}
