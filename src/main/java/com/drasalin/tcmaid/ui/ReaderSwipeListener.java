/*
 * Maps horizontal flings to ReaderFragment stages: a leftward fling calls goToNextStage and a
 * rightward fling calls goToPreviousStage. It always returns false and swallows any exception.
 */
package com.drasalin.tcmaid.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ReaderSwipeListener extends GestureDetector.SimpleOnGestureListener {

    final ReaderFragment owner;

    ReaderSwipeListener(ReaderFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // Flings with more than 250 px of vertical travel are ignored.
            if (Math.abs(e1.getY() - e2.getY()) > 250) {
                return false;
            }
            // For example, x going from 100 to 300 at velocity 400 gives 200 > 120 rightward and
            // 400 > 200, so goToPreviousStage is called.
            if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                // Swipe to the left
                owner.goToNextStage();
            } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                // Swipe to the right
                owner.goToPreviousStage();
            }
        } catch (Exception e) {
        }
        return false;
    }
}
