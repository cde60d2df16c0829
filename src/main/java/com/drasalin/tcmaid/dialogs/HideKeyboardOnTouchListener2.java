package com.drasalin.tcmaid.dialogs;

import android.view.MotionEvent;
import android.view.View;

import com.drasalin.tcmaid.FragmentBaseClass;

class HideKeyboardOnTouchListener2 implements View.OnTouchListener {

    final AddFormulaFragment owner;

    HideKeyboardOnTouchListener2(AddFormulaFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (owner.keyboardShown) FragmentBaseClass.hideKeyboard(owner.getActivity());
        // The keyboard is hidden only while keyboardShown is true. Returning false leaves the
        // touch unconsumed, so the view still gets it.
        return false;
    }
}
