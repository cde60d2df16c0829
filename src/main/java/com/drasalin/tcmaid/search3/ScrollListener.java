/*
 * Turns scroll gestures into a running touch position, kept in static fields of the list fragment,
 * and scrolls to the matching section while both coordinates stay non-negative.
 */
package com.drasalin.tcmaid.search3;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ScrollListener extends GestureDetector.SimpleOnGestureListener {
    final ScalpListFragment host;

    ScrollListener(ScalpListFragment host) {
        this.host = host;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX is the movement since the last scroll event, so subtracting it follows the
        // finger; for example, touchX 100 with distanceX 30 becomes 70.
        ScalpListFragment.touchX = ScalpListFragment.touchX - distanceX;
        ScalpListFragment.touchY = ScalpListFragment.touchY - distanceY;
        if (ScalpListFragment.touchX >= 0 && ScalpListFragment.touchY >= 0)
            this.host.scrollToSectionFromTouch();
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
