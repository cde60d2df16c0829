package com.drasalin.tcmaid.search3;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Moves the owner's static side-index touch point with drag gestures.
 */
class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

  final AuricularListFragment2 owner;

  ScrollGestureListener(AuricularListFragment2 parent) {
    owner = parent;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

    // Distances are the previous position minus the current one, so subtracting moves the offsets
    // with the finger.
    AuricularListFragment2.lastTouchX -= distanceX;
    AuricularListFragment2.lastTouchY -= distanceY;

    // Only update while both offsets are non-negative
    if (AuricularListFragment2.lastTouchX >= 0 && AuricularListFragment2.lastTouchY >= 0) {
      owner.selectSectionAtTouch();
    }

    return super.onScroll(e1, e2, distanceX, distanceY);
  }
}
