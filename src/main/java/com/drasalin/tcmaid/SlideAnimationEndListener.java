/*
 * Finishes a slide between two views of an AnimationLayout. When the animation ends it hides one
 * view, toggles the owner's flipped flag and mirrors it inverted into MainFragment2.isPhoneLayout.
 * It then requests a layout and notifies the owner's swapListener when one is set.
 */
package com.drasalin.tcmaid;

import android.view.View;
import android.view.animation.Animation;

class SlideAnimationEndListener implements
		Animation.AnimationListener {
	View hideTarget;
	View showTarget;
	final AnimationLayout owner;

	SlideAnimationEndListener(AnimationLayout owner, View hideTarget, View showTarget) {
		this.owner = owner;
		this.hideTarget = hideTarget;
		this.showTarget = showTarget;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.showTarget.clearAnimation();
		// INVISIBLE rather than GONE keeps the hidden view's space in the layout.
		this.hideTarget.setVisibility(View.INVISIBLE);

		this.owner.flipped = !this.owner.flipped;
		MainFragment2.isPhoneLayout = !this.owner.flipped;
		this.owner.requestLayout();

		if (this.owner.swapListener != null) {
		    this.owner.swapListener.onSwapComplete();
        }
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
