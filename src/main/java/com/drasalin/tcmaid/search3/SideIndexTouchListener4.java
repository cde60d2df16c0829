package com.drasalin.tcmaid.search3;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records each touch on the auricular side index and scrolls the list to the touched section.
 */
class SideIndexTouchListener4 implements View.OnTouchListener {

    final AuricularListFragment2 owner;

    SideIndexTouchListener4(AuricularListFragment2 parent) {
        owner = parent;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // selectSectionAtTouch reads the position from the static fields. Returning false leaves
        // the event unconsumed, as the other side indexes do.
        AuricularListFragment2.lastTouchX = event.getX();
        AuricularListFragment2.lastTouchY = event.getY();
        owner.selectSectionAtTouch();
        return false;
    }
}
