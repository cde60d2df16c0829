/*
 * Stores each touch on the side index in the fragment's static fields and jumps the list to the
 * section under it.
 */
package com.drasalin.tcmaid.search3;

import android.view.MotionEvent;
import android.view.View;

// listen to touches on the index...
class SideIndexTouchListener2 implements View.OnTouchListener
{
    final AlphabetListFragment fragment;

    SideIndexTouchListener2(AlphabetListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event)
    {
        AlphabetListFragment.touchX = event.getX();
        AlphabetListFragment.touchY = event.getY();
        fragment.scrollToTouch();
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
