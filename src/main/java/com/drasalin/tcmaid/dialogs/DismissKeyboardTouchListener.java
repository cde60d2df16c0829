package com.drasalin.tcmaid.dialogs;

import android.view.MotionEvent;
import android.view.View;

import com.drasalin.tcmaid.FragmentBaseClass;

/**
 * Hides the keyboard on touch while owner.canSave is true, just as KeyboardHideTouchListener does.
 */
class DismissKeyboardTouchListener implements View.OnTouchListener {
    final TongueDiagAddFragment owner;

    DismissKeyboardTouchListener(TongueDiagAddFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (owner.canSave) {
            // Here to ensure the keyboard disappears when a user touches the screen
            FragmentBaseClass.hideKeyboard(owner.getActivity());
        }
        // Returning false leaves the touch unconsumed, so the view still handles it.
        return false;
    }
}
