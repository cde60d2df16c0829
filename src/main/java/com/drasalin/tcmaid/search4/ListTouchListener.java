/*
 * Touch listener for the selection list that always returns false, so every touch passes on to the
 * list's own click and check handling.
 */
package com.drasalin.tcmaid.search4;

import android.view.MotionEvent;
import android.view.View;

class ListTouchListener implements View.OnTouchListener {

    final LocalSearchFragment owner;

    ListTouchListener(LocalSearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;

    }
}
