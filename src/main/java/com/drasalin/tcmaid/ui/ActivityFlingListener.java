package com.drasalin.tcmaid.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns horizontal flings into record steps on ItemListFragment. It never consumes the fling.
 */
class ActivityFlingListener extends GestureDetector.SimpleOnGestureListener {
  final ItemListFragment host;

  ActivityFlingListener( ItemListFragment host )
  {
    this.host = host;
  }

  @Override
  public boolean onFling( final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
    try {
      final int SWIPE_MIN_DISTANCE = 120;
      final int SWIPE_THRESHOLD_VELOCITY = 200;

      // Flings that move more than 250 px vertically are ignored.
      if (Math.abs(e1.getY() - e2.getY()) > 250)
        return false;

      // A right-to-left swipe over 120 px at more than 200 px/s goes to the next record. The mirror swipe
      // goes to the previous one.
      if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
      {
        host.goToNext( );

      }
      else
        if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
        {
          host.goToPrevious( );           }
    }
    catch (final Exception e) {
      // nothing
    }
    return false;
  }
}
