package com.drasalin.tcmaid.search3;

import android.view.MotionEvent;
import android.view.View;

class PositionTouchListenerAlt implements View.OnTouchListener {
    final PointsListFragment owner;

    PositionTouchListenerAlt(PointsListFragment owner) {
        this.owner = owner;
    }

    /**
     * Called for every touch on the points list.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // record the x,y position of your touch
        PointsListFragment.touchStartPosition = event.getX();
        // Static fields, so the most recent touch on any instance wins. They are set before
        // recordTouch.
        PointsListFragment.touchPosition = event.getY();

        // let the fragment record the touch
        owner.scrollToSection();
        // Unconsumed, so the view still gets clicks and scrolls.
        return false;
    }

}
