/*
 * Touch handler that first gives each event to the host's gestureDetector. If the detector
 * consumes it, so does this handler; otherwise the host's wasEditing flag decides.
 */
package com.drasalin.tcmaid.ui;

import android.view.MotionEvent;
import android.view.View;

class ActivityTouchListener implements View.OnTouchListener {
  final ItemListFragment host;

  ActivityTouchListener(ItemListFragment host) {
    this.host = host;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (host.gestureDetector.onTouchEvent(event))
      return true;
    else
      return host.wasEditing;                }
}
