/*
 * Stores each touch's x and y in FormulaCategoryListFragment's static indexScale and indexTouchY,
 * then has the owner scroll to the matching index position. Returning false leaves the event
 * unconsumed, so the view's own touch handling still runs.
 */
package com.drasalin.tcmaid.search3;

import android.view.MotionEvent;
import android.view.View;

class TouchPositionListener
        implements View.OnTouchListener
{
    final FormulaCategoryListFragment owner;

    TouchPositionListener(FormulaCategoryListFragment formulaCategoryListFragment)
    {
        this.owner = formulaCategoryListFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        FormulaCategoryListFragment.indexScale = event.getX();
        FormulaCategoryListFragment.indexTouchY = event.getY();

        this.owner.scrollToIndexPosition();

        return false;
    }
}
