/*
 * Positions and shows CameraManager's focus view when a focus animation starts, and hides it when
 * the animation ends, using the manager's package-private focusView and focusContainer. The touch
 * point is fixed at construction in view pixels.
 */
package com.letv.media;

import android.animation.Animator;
import android.view.View;
import android.widget.RelativeLayout;

final class FocusAnimatorListener implements Animator.AnimatorListener {

     final CameraManager manager;
     final float touchX;
     final float touchY;

     FocusAnimatorListener(CameraManager manager, float touchX, float touchY) {
          this.manager = manager;
          this.touchX = touchX;
          this.touchY = touchY;
     }

     @Override
     public final void onAnimationCancel(Animator animator) {
     }

     @Override
     public final void onAnimationEnd(Animator animator) {
          // Also runs after a cancel, since Animator calls onAnimationEnd after onAnimationCancel.
          manager.focusView.setVisibility(View.GONE);
     }

     @Override
     public final void onAnimationRepeat(Animator animator) {

     }

     @Override
     public final void onAnimationStart(Animator animator) {
          // The cast requires the focus view's layout params to be RelativeLayout.LayoutParams, or
          // it throws ClassCastException.
          RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) manager.focusView.getLayoutParams();
          // Centres the view on the touch point: a 100-pixel-wide view tapped at x=300 gets
          // leftMargin 250.
          layoutParams.leftMargin = (int) (touchX - (layoutParams.width / 2));
          layoutParams.topMargin = (int) (touchY - (layoutParams.height / 2));
          // The margins are clamped so the view stays inside the container. The upper bound is
          // applied first, so a view wider than its container ends with a margin of 0.
          if (layoutParams.leftMargin > manager.focusContainer.getWidth() - layoutParams.width) {
               layoutParams.leftMargin = manager.focusContainer.getWidth() - layoutParams.width;
          }
          if (layoutParams.leftMargin < 0) {
               layoutParams.leftMargin = 0;
          }
          if (layoutParams.topMargin > manager.focusContainer.getHeight() - layoutParams.height) {
               layoutParams.topMargin = manager.focusContainer.getHeight() - layoutParams.height;
          }
          if (layoutParams.topMargin < 0) {
               layoutParams.topMargin = 0;
          }
          manager.focusView.setLayoutParams(layoutParams);
          manager.focusView.setVisibility(View.VISIBLE);
     }
}
