package com.drasalin.tcmaid.ui;

import android.view.MotionEvent;
import android.view.View;

// ScrollView touch interceptor: lets the swipe GestureDetector handle the
// event first, then returns the wasEdited flag.
class TouchScrollListener implements View.OnTouchListener {
    final NutritionDetailFragment fragment;
    TouchScrollListener(NutritionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        // A recognised swipe consumes the event before the edit flag is checked.
        if (fragment.gestureDetector.onTouchEvent(event)) {
            return true;
        }
        // Returning true consumes the touch, so the scroll view does not scroll while wasEdited is
        // set.
        return fragment.wasEdited;
    }
}
