/*
 * Touch listener that passes each event to the owner's gestureDetector first. When the detector
 * consumes the event it returns true; otherwise owner.flagB decides whether the event counts as
 * consumed.
 */
package com.drasalin.tcmaid.ui;

import android.view.MotionEvent;
import android.view.View;

class DetailTouchListener2 implements View.OnTouchListener {

    final AuricularDetailFragment owner;

    DetailTouchListener2(AuricularDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (owner.gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        else {
            return owner.flagB;
        }
    }
}
