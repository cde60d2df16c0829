/*
 * Stores each touch's X and Y in NutritionListFragment.touchX and touchY, then calls the owner's
 * scrollToTouchPosition.
 */
package com.drasalin.tcmaid.search3;

import android.view.MotionEvent;
import android.view.View;

class SearchFragmentTouchListener implements View.OnTouchListener {
    SearchFragmentTouchListener(final NutritionListFragment owner) {
        this.owner = owner;
    }

    final NutritionListFragment owner;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        NutritionListFragment.touchX = event.getX();
        NutritionListFragment.touchY = event.getY();
        this.owner.scrollToTouchPosition();
        // Returning false leaves the event unconsumed, so the view still handles the touch itself.
        return false;
    }
}
