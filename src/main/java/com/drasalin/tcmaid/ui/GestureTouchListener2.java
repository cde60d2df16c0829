package com.drasalin.tcmaid.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * A gesture the detector handles is always consumed. Any other touch is consumed only while
 * reader.isViewing is true.
 */
class GestureTouchListener2 implements View.OnTouchListener {
    final PointDetailFragment reader;

    GestureTouchListener2(PointDetailFragment reader) {
        this.reader = reader;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (reader.gestureDetector.onTouchEvent(motionEvent)) {
            return true;
        } else {
            return reader.isViewing;
        }
    }

}
