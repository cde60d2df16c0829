/*
 * Gesture listener that turns horizontal flings on AuricularDetailFragment into host.navigate
 * calls: a right-to-left fling calls navigate(2) and a left-to-right fling calls navigate(1).
 */
package com.drasalin.tcmaid.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class PageFlingListener extends GestureDetector.SimpleOnGestureListener
{
    final AuricularDetailFragment host;

    PageFlingListener(final AuricularDetailFragment host)
    {
        this.host = host;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
    {
        try
        {
            final int SWIPE_MIN_DISTANCE = 120;
            final int SWIPE_THRESHOLD_VELOCITY = 200;

            // Flings that move more than 250 px vertically are ignored, e.g. a drag with 300 px of
            // vertical travel does nothing.
            if (Math.abs(e1.getY() - e2.getY()) > 250)
                return false;

            // The fling must cover more than 120 px and move faster than 200 px/s horizontally;
            // e.g. 150 px at 180 px/s does nothing.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
            {
                host.navigate(2);
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
            {
                host.navigate(1);
            }
        } catch (final Exception e)
        {
        }

        // Returns false, so the fling is never consumed; an exception from the checks or from
        // navigate is swallowed silently.
        return false;
    }
}
