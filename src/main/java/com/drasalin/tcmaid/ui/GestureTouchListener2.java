package com.drasalin.tcmaid.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * A gesture the detector handles is always consumed. Any other touch is consumed only while
 * owner.isViewing is true.
 */
class GestureTouchListener2 implements View.OnTouchListener {
    final PointDetailFragment owner;

    GestureTouchListener2(PointDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (owner.gestureDetector.onTouchEvent(motionEvent)) {
            return true;
        } else {
            return owner.isViewing;
        }
    }

}
