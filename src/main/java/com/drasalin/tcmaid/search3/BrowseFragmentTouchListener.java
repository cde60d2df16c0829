/*
 * Stores each touch's X and Y in static fields of TongueDiagListFragment, then asks the owner to
 * scroll to the selected section.
 */
package com.drasalin.tcmaid.search3;

import android.view.MotionEvent;
import android.view.View;

class BrowseFragmentTouchListener implements View.OnTouchListener {
    BrowseFragmentTouchListener(final TongueDiagListFragment owner) {
        this.owner = owner;
    }

    final TongueDiagListFragment owner;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TongueDiagListFragment.touchOffset = event.getX();
        TongueDiagListFragment.touchY = event.getY();
        this.owner.scrollToSelectedSection();
        // Returning false leaves the event unconsumed, so the view still handles the touch itself.
        return false;
    }
}
