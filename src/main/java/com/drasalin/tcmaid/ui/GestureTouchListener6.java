package com.drasalin.tcmaid.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * <p>Routes touches on the search-list content to the gesture detector and
 * decides whether the touch should be consumed.</p>
 */
class GestureTouchListener6 implements View.OnTouchListener {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    /**
     * Captures the owning fragment.
     *
     * @param owner fragment that owns the gesture detector
     */
    GestureTouchListener6(SearchListFragment owner) {
        this.owner = owner;
    }

    /**
     * Forwards the event to the gesture detector and returns whether the
     * touch should be consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A gesture the detector recognizes always consumes the touch. Otherwise
        // outside edit mode the touch is consumed; in edit mode the view handles it.
        if (owner.gestureDetector.onTouchEvent(motionEvent)) {
            return true;
        }
        return !owner.editMode;
    }
}
