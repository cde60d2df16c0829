/*
 * Turns horizontal flings on an EditorFragment into navigation: a leftward fling calls navigate(2)
 * and a rightward fling calls navigate(1).
 */
package com.drasalin.tcmaid.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

// This class provides left and right 'swipe' gesture navigation.
class FlingGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final EditorFragment owner;

    FlingGestureListener(EditorFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Any exception, such as a null start event, is swallowed and the fling is ignored.
        try
        {
            // Flings that drift more than 250 pixels vertically are treated as not horizontal and
            // ignored.
            if (Math.abs(e1.getY() - e2.getY()) > 250)
            {
                return false;
            }

            // Example: a start at x=400 and an end at x=250 give 150, which is over 120, so with a
            // speed above 200 it counts as right to left.
            float FLING_MIN_DISTANCE = 120;

            // Right To Left swipe.
            if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE && Math.abs(velocityX) > 200)
            {
                owner.navigate(2);
            }

            // Left to Right swipe.
            else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE && Math.abs(velocityX) > 200)
            {
                owner.navigate(1);
            }
        }
        catch (Exception e)
        {
            // do nothing
        }

        // False leaves the event unconsumed, even after navigating.
        return false;
    }
}
