/*
 * Touch listener that tries the ReaderFragment's gestureDetector first. If the detector does not
 * consume the event, owner.navigationEnabled becomes the return value and decides whether the
 * event is consumed.
 */
package com.drasalin.tcmaid.ui;

import android.view.MotionEvent;
import android.view.View;

class ReaderTouchListener implements View.OnTouchListener {


    final ReaderFragment owner;

    ReaderTouchListener(ReaderFragment owner) {

        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (owner.gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        else {
            return owner.navigationEnabled;
        }
    }
}
