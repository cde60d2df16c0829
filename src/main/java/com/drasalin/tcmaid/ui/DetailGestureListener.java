/*
 * Turns horizontal flings into navigate calls on the fragment: a leftward fling gives navigate(2)
 * and a rightward one gives navigate(1).
 */
package com.drasalin.tcmaid.ui;

import android.view.MotionEvent;

class DetailGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
    final HerbDetailFragment herbDetailFragment;

    DetailGestureListener(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float xVelocity, float yVelocity) {
        try {
            // Flings that drift more than 250 px vertically are ignored.
            if (Math.abs(motionEvent.getY() - motionEvent2.getY()) > 250.0f) {
                return false;
            }
            // Example: start x 400, end x 250, velocity -900 gives 150 > 120 and 900 > 200, so
            // navigate(2).
            if ((motionEvent.getX() - motionEvent2.getX()) > 120.0f && Math.abs(xVelocity) > 200.0f) {
                this.herbDetailFragment.navigate(2);
            } else if ((motionEvent2.getX() - motionEvent.getX()) > 120.0f && Math.abs(xVelocity) > 200.0f) {
                this.herbDetailFragment.navigate(1);
            }
            // Returns false on every path, so the fling is never reported as consumed.
            return false;
        } catch (Exception ex) {
            return false;
        }
    }
}
