/*
 * Touch handler that feeds each event to the owner's gestureDetector. It reports the touch as
 * consumed when the detector handles it or while needsReload is set.
 */
package com.drasalin.tcmaid.ui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class DetailGestureTouchListener implements View.OnTouchListener {
    final TungDetailFragment owner;
    DetailGestureTouchListener(TungDetailFragment owner) { this.owner = owner; }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (owner.gestureDetector.onTouchEvent(event)) {
            return true;
        } else if (owner.needsReload) {
            return true;
        }
        // Returning false lets the view process the touch in its normal way.
        return false;
    }
}
