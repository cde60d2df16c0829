/*
 * Records each touch's coordinates in DiagnosisListFragment's static fields, then asks the owner
 * to jump to the matching section.
 */
package com.drasalin.tcmaid.search3;

import android.view.MotionEvent;
import android.view.View;

class TouchPositionListener6
    implements View.OnTouchListener {

  final DiagnosisListFragment owner;

  TouchPositionListener6(DiagnosisListFragment parent) {
    owner = parent;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent){

    // Used to track screen taps
    DiagnosisListFragment.touchX = motionEvent.getX();
    DiagnosisListFragment.touchY = motionEvent.getY();

    owner.jumpToSection();
    // Returns false so the view still receives the touch for its own handling.
    return false;
  }

}
