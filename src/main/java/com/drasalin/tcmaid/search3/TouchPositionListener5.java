package com.drasalin.tcmaid.search3;

import android.view.MotionEvent;
import android.view.View;

// Records where the list was touched and lets the ResultsFragment react to it
class TouchPositionListener5 implements View.OnTouchListener {
    final private ResultsFragment owner;

    TouchPositionListener5( ResultsFragment owner )
    {
        this.owner = owner;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
            // The touch position goes into ResultsFragment's static fields before jumpToTouch
            // runs, so that call reads this touch's coordinates.
            ResultsFragment.lastTouchY = event.getX();
            ResultsFragment.touchY = event.getY();
            owner.jumpToTouch();

            return false;
            // This is important, because if you return true the ListView will never get the click
    }
}
