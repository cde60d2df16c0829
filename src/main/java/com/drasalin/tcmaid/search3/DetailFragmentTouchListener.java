/*
 * Stores each touch's X in TungListFragment.indexScale and its Y in touchY, then calls the owner's
 * scrollToSection.
 */
package com.drasalin.tcmaid.search3;

import android.view.MotionEvent;
import android.view.View;

class DetailFragmentTouchListener implements View.OnTouchListener {
    DetailFragmentTouchListener(final TungListFragment owner) {
        this.owner = owner;
    }

    final TungListFragment owner;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TungListFragment.indexScale = event.getX();
        TungListFragment.touchY = event.getY();
        this.owner.scrollToSection();
        // Returning false leaves the touch unconsumed, so the view still handles it.
        return false;
    }
}
