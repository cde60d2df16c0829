package com.drasalin.tcmaid.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * A gesture the detector recognises is consumed. Otherwise the fragment's NO flag is returned,
 * so the event goes on to the view, as the fragment's own name touch listener does.
 */
class DetailTouchListener implements android.view.View.OnTouchListener {
    final HerbDetailFragment herbDetailFragment;

    DetailTouchListener(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.herbDetailFragment.gestureDetector.onTouchEvent(motionEvent)) {
            return true;
        }
        return this.herbDetailFragment.NO;
    }
}
