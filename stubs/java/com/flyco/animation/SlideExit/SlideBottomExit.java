// Stand-in for the Flyco animation library (not served): only the members this app calls.
package com.flyco.animation.SlideExit;

import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

/** Slides down out of sight while fading out. */
public class SlideBottomExit extends BaseAnimatorSet {
	public SlideBottomExit() {
		duration = 300;
	}

	@Override
	public void setAnimation(View view) {
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(view, "translationY", 0, dp(view, 250)),
				ObjectAnimator.ofFloat(view, "alpha", 1, 0));
	}
}
