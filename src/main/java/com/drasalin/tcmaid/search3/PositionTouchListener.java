package com.drasalin.tcmaid.search3;

import android.view.MotionEvent;
import android.view.View;

class PositionTouchListener implements View.OnTouchListener {
    final HerbListFragment owner;

    PositionTouchListener(HerbListFragment owner) {
        this.owner = owner;
    }

    /**
     * Called for every touch event on the view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // record the x,y position of your touch
        HerbListFragment.sideIndexScale = event.getX();
        // The coordinates go into static fields, so the last touch on any instance wins. They are
        // set before updateSideIndexSelection runs.
        HerbListFragment.sideIndexScrollY = event.getY();

        // let the fragment record the touch
        owner.updateSideIndexSelection();

        // False leaves the event unconsumed, so the view still handles clicks and scrolling.
        return false;
    }
}
