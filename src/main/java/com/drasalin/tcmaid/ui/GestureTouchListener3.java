package com.drasalin.tcmaid.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds touches to the owner's gesture detector and blocks the view's own handling in view mode.
 */
class GestureTouchListener3 implements View.OnTouchListener {

    final PulseDiagDetailFragment owner;

    GestureTouchListener3(PulseDiagDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // True only when the detector consumed the event; ItemGestureListener's onFling always
        // returns false.
        if (owner.gestureDetector.onTouchEvent(event)) {
            return true;
        }

        // Returning true consumes the touch, so in view mode the view never sees it.
        return owner.viewMode;
    }
}
