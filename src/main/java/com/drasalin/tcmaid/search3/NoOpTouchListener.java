package com.drasalin.tcmaid.search3;

import android.view.MotionEvent;
import android.view.View;

class NoOpTouchListener implements View.OnTouchListener {
    final LocalSearchFragment owner;

    NoOpTouchListener(LocalSearchFragment owner) {
        this.owner = owner;
    } // end NoOpTouchListener(LocalSearchFragment owner)

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view handles it normally.
        return false;
    } // end onTouch(View v, MotionEvent event)
} // end NoOpTouchListener implements View.OnTouchListener
