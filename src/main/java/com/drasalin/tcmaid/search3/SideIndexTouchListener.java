package com.drasalin.tcmaid.search3;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records touches on the side index and scrolls the list to the touched section.
 */
class SideIndexTouchListener implements View.OnTouchListener {
    /**
     * The fragment whose list is scrolled.
     */
    final ScalpListFragment owner;

    /**
     * Instantiates a new side index touch listener.
     *
     * @param owner the fragment owning the side index
     */
    SideIndexTouchListener(final ScalpListFragment owner) {
        this.owner = owner;
    }

    /**
     * On touch, record the position and then scroll to the section.
     *
     * @param v the touched view
     * @param event the event
     * @return always false
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // The coordinates go into static fields because scrollToSectionFromTouch reads them from
        // there. Returning false means later events of the same gesture are not delivered here, so
        // dragging does not scroll.
        ScalpListFragment.touchX = event.getX();
        ScalpListFragment.touchY = event.getY();
        owner.scrollToSectionFromTouch();
        return false;
    }
}
