/*
 * Touch listener for a HerbAddFragment view that hides the soft keyboard whenever
 * imageNeedsRefresh, kept in step with keyboard visibility by ToggleChangeListener, is true.
 */
package com.drasalin.tcmaid.dialogs;

import android.view.MotionEvent;
import android.view.View;

import com.drasalin.tcmaid.FragmentBaseClass;

class TouchHideKeyboardListener2 implements View.OnTouchListener {

    final HerbAddFragment owner;

    TouchHideKeyboardListener2(HerbAddFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (owner.imageNeedsRefresh) FragmentBaseClass.hideKeyboard(owner.getActivity());
        // False leaves the touch unconsumed, so the view's own handling still runs.
        return false;
    }
}
