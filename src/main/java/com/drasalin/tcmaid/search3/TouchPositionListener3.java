package com.drasalin.tcmaid.search3;

import android.view.MotionEvent;
import android.view.View;

class TouchPositionListener3 implements View.OnTouchListener {
    final HerbCategoryListFragment owner;

    TouchPositionListener3(HerbCategoryListFragment o_) { owner = o_; }

    /**
     * Stores the touch point in static fields before scrollToSection runs. Returning false leaves the
     * event to normal view handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        HerbCategoryListFragment.sideIndexScale = event.getX();
        HerbCategoryListFragment.touchY = event.getY();
        owner.scrollToSection();
        return false;
    }

}
