package com.drasalin.tcmaid.search3;

import android.view.MotionEvent;
import android.view.View;

class TouchPositionListener2 implements View.OnTouchListener {
    final FormulasListFragment owner;

    TouchPositionListener2(FormulasListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Coordinates go into static fields before scrollToSideIndex runs, so it sees this touch; each
        // touch overwrites the last.
        FormulasListFragment.sideIndexScale = event.getX();
        FormulasListFragment.touchY = event.getY();
        owner.scrollToSideIndex();
        // Don't consume the event
        return false;
    }
}
