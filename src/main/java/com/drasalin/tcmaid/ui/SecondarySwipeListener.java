package com.drasalin.tcmaid.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * <p>Gesture detector that turns pages when the user swipes left or right
 * across the content view.</p>
 */
class SecondarySwipeListener extends GestureDetector.SimpleOnGestureListener {

    final SearchListFragment owner;

    /**
     * Initializes a new swipe listener.
     *
     * @param owner host fragment
     */
    SecondarySwipeListener(SearchListFragment owner) {
        this.owner = owner;
    }

    /**
     * Handles a fling, advancing or retreating a section when the swipe is
     * long enough and fast enough.
     *
     * @param e1 starting motion event
     * @param e2 ending motion event
     * @param velocityX horizontal fling velocity
     * @param velocityY vertical fling velocity
     * @return {@code false}
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        try {
            // A fling that drifts more than 250 pixels vertically counts as a vertical scroll, so
            // no section change happens.
            if (Math.abs(e1.getY() - e2.getY()) > 250)
                return false;

            // A leftward swipe longer than 120 pixels advances with goToNext, and a rightward
            // one goes back with goToPrevious. Either needs a horizontal speed above 200.
            if (e1.getX() - e2.getX() > 120
                    && Math.abs(velocityX) > 200)
                owner.goToNext();

            else if (e2.getX() - e1.getX() > 120
                    && Math.abs(velocityX) > 200)
                owner.goToPrevious();

        } catch (Exception e) {
            // Failures while handling the fling are ignored.
        }
        // Returning false leaves the fling unconsumed, even after a section change.
        return false;
    }
}
