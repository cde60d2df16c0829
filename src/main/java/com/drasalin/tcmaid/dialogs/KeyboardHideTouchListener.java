package com.drasalin.tcmaid.dialogs;

import android.view.MotionEvent;
import android.view.View;

import com.drasalin.tcmaid.FragmentBaseClass;

class KeyboardHideTouchListener implements View.OnTouchListener {
    final TongueDiagAddFragment owner;

    KeyboardHideTouchListener(TongueDiagAddFragment owner) {
        this.owner = owner;
    }

    /**
     * Hides the soft keyboard on any touch, but only while owner.canSave is true.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When canSave is false, the keyboard stays as it is.
        if (owner.canSave) {
            FragmentBaseClass.hideKeyboard(owner.getActivity());
        }

        return false;  // this will allow continued propagation to allow other touch events to process
    }
}
