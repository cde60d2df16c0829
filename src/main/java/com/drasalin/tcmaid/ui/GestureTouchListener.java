package com.drasalin.tcmaid.ui;

import android.view.MotionEvent;
import android.view.View;

// Listener that enables us to use gesture control for navigating through list.
class GestureTouchListener implements View.OnTouchListener
{
    final EditorFragment owner;

    GestureTouchListener(EditorFragment owner)
    {
        this.owner = owner;
    }
    /**
     * Consumed when the gesture detector takes the event; otherwise secondaryMode (false) decides, and
     * false lets the view handle the touch normally.
     */
    public boolean onTouch(View v, MotionEvent event)
    {
        // Let the gesture detector handle the event first.
        if (owner.gestureDetector.onTouchEvent(event)) {
            return true;
        } else {
            return owner.secondaryMode;
        }
    }
}
