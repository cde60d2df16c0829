package com.drasalin.tcmaid;

import android.view.View;

/**
 * this class handles events when the toggle is clicked. it is responsible for
 * hiding or showing the animated side layout, with a slide animation.
 */
class ToggleClickListener implements View.OnClickListener {
    /**
     * reference to the instance object called by every onClick.
     */
    final FragmentBaseClass fragment;

    /**
     * method to set the reference above.
     *
     * @param baseClass instance of base class
     */
    ToggleClickListener(FragmentBaseClass baseClass) {
        fragment = baseClass;
    }

    /**
     * code executed when the toggle is clicked on by the user; only acts in
     * the tablet layout.
     */
    @Override
    public void onClick(View v) {
        // Outside the tablet layout the toggle is ignored.
        if (fragment.useTabletStyle) {
            // Visibility changes before the animation starts. A layout in any other state, such as
            // INVISIBLE, is left as it is.
            if (fragment.animationLayout.getVisibility() == View.VISIBLE) {
                fragment.animationLayout.setVisibility(View.GONE);
                // layoutVisible always mirrors the visibility just set.
                fragment.layoutVisible = false;
                fragment.animationLayout.startAnimation(fragment.slideLeftAnimation);
            } else if (fragment.animationLayout.getVisibility() == View.GONE) {
                fragment.animationLayout.setVisibility(View.VISIBLE);
                fragment.layoutVisible = true;
                fragment.animationLayout.startAnimation(fragment.slideRightAnimation);
            }
        }
    }
}
