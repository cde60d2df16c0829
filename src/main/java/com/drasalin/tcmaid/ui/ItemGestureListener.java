package com.drasalin.tcmaid.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns horizontal swipes into the owner's navigation.
 */
class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {

    final PulseDiagDetailFragment owner;

    ItemGestureListener(PulseDiagDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {

        try {
            // Any swipe that drifts more than 250 px vertically is ignored.
            if (Math.abs(e1.getY() - e2.getY()) > 250) {
                return false;
            }
            // Right to left swipe
            else if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                owner.goToNext();
            }
            // Left to right swipe
            else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                owner.goToPrevious();
            }
        } catch (Exception ignored) {
        }

        // Always false, so GestureTouchListener3 falls back to the owner's viewMode.
        return false;
    }
}
