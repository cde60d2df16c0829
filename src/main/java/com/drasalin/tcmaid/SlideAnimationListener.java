/*
 * Finishes a slide animation on AnimationLayout. Start makes the incoming view visible so it shows
 * while sliding. End clears the outgoing view's animation, flips the layout's isOpen and sets
 * isPhoneLayout to its opposite, then requests a new layout and notifies the toggle listener if
 * one is set.
 */
package com.drasalin.tcmaid;

import android.view.View;
import android.view.animation.Animation;

class SlideAnimationListener implements Animation.AnimationListener {
    View showView;
    View hideView;
    final AnimationLayout layout;

    SlideAnimationListener(AnimationLayout layout, View viewToShow, View viewToHide) {
        this.layout = layout;
        showView = viewToShow;
        hideView = viewToHide;
    }

    public void onAnimationEnd(Animation animation) {
        hideView.clearAnimation();
        layout.isOpen = !layout.isOpen;
        // For example, a closed layout becomes open, so isPhoneLayout turns false.
        MainFragment2.isPhoneLayout = !layout.isOpen;
        layout.requestLayout();
        if (layout.toggleListener != null)
        {
            layout.toggleListener.onToggled();
        }
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
        showView.setVisibility(View.VISIBLE);
    }
}
