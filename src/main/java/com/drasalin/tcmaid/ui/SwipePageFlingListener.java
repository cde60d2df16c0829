/*
 * Fling detector for TongueDiagDetailFragment that turns horizontal swipes into navigation: right
 * to left calls owner.navigate(2) and left to right calls navigate(1).
 */
package com.drasalin.tcmaid.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SwipePageFlingListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * In pixels: vertical drift above 250 cancels the swipe, horizontal travel must exceed 120,
     * and horizontal speed must exceed 200 per second.
     */
    private static final float SWIPE_MAX_OFF_PATH = 250.0F;
    private static final float SWIPE_MIN_DISTANCE = 120.0F;
    private static final float SWIPE_THRESHOLD_VELOCITY = 200.0F;

    final TongueDiagDetailFragment owner;
    SwipePageFlingListener(TongueDiagDetailFragment owner) { this.owner = owner; }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // Example: start x=500, end x=300, drift 40 and velocityX -900 pass every check (200 >
            // 120, 900 > 200), so navigate(2) runs.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) return false;

            // right to left swipe
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                owner.navigate(2);
            }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                owner.navigate(1);
            }

        } catch (Exception e) {
            // Do nothing
        }
        // Always returns false, so the fling is never reported as consumed, and any exception in
        // the checks is swallowed.
        return false;
    }
}
