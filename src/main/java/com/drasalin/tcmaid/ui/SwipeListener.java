package com.drasalin.tcmaid.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * <p>Gesture detector that turns pages when the user swipes left or right
 * across the content view.</p>
 */
class SwipeListener extends GestureDetector.SimpleOnGestureListener {

    final TungDetailFragment owner;

    /**
     * Initializes a new swipe listener.
     *
     * @param owner host fragment
     */
    SwipeListener(TungDetailFragment owner) {
        this.owner = owner;
    }

    /**
     * Handles a fling, advancing or retreating a section when the swipe is
     * long enough and fast enough.
     *
     * @param event1 starting motion event
     * @param event2 ending motion event
     * @param velocityX horizontal fling velocity
     * @param velocityY vertical fling velocity
     * @return {@code false}
     */
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        try {
            // A fling that drifts more than 250 pixels vertically counts as a vertical scroll, so
            // no section change happens.
            if (Math.abs(event1.getY() - event2.getY()) > 250)
                return false;

            // A leftward swipe longer than 120 pixels advances with traverse(2), and a rightward
            // one goes back with traverse(1). Either needs a horizontal speed above 200 in either
            // sign.
            if (event1.getX() - event2.getX() > 120
                    && Math.abs(velocityX) > 200)
                owner.traverse(2);

            else if (event2.getX() - event1.getX() > 120
                    && Math.abs(velocityX) > 200)
                owner.traverse(1);

        } catch (Exception err) {
            // Failures while handling the fling are ignored.
        }
        // Returning false leaves the fling unconsumed, even when a section was turned.
        return false;
    }
}
