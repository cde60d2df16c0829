/*
 * Turns fast horizontal flings into owner.navigate calls. onFling returns false on every path, so
 * flings are never reported as consumed, and any exception is discarded.
 */
package com.drasalin.tcmaid.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingGestureListener2 extends GestureDetector.SimpleOnGestureListener {
    final PointDetailFragment owner;

    FlingGestureListener2(PointDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Horizontal flings navigate; flings that move too far vertically are ignored
        try {
            if (Math.abs(e1.getY() - e2.getY()) > 250.0F)
                return false;
            // right to left swipe
            if (e1.getX() - e2.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
                // Example: e1.x=500, e2.x=320 and velocityX=-400 give 180 > 120 and 400 > 200, so
                // navigate(2) runs; the mirror left-to-right fling calls navigate(1).
                owner.navigate(2);
            } else if (e2.getX() - e1.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
                owner.navigate(1);
            }
        } catch (Exception e) {
        }
        return false;
    }

}
