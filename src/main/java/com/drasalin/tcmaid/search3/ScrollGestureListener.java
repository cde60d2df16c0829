package com.drasalin.tcmaid.search3;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Accumulates scroll offsets from drag gestures into the owner's static scrollX and scrollY.
 */
class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

  final AuricularListFragment2 owner;

  ScrollGestureListener(AuricularListFragment2 parent) {
    owner = parent;
  }

  @Override
  public boolean onScroll(MotionEvent mEvent1, MotionEvent m2Event, float distanceX, float distanceY) {

    // Distances are the previous position minus the current one, so subtracting moves the offsets
    // with the finger.
    AuricularListFragment2.scrollX -= distanceX;
    AuricularListFragment2.scrollY -= distanceY;

    // Only update while both offsets are non-negative
    if (AuricularListFragment2.scrollX >= 0 && AuricularListFragment2.scrollY >= 0) {
      owner.updateScroll();
    }

    return super.onScroll(mEvent1, m2Event, distanceX, distanceY);
  }
}
