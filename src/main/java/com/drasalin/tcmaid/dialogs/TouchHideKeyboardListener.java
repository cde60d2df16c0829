package com.drasalin.tcmaid.dialogs;

import android.view.MotionEvent;
import android.view.View;

import com.drasalin.tcmaid.FragmentBaseClass;

/**
 * Hides the keyboard on touch when resultFlag is set; never consumes the event.
 */
class TouchHideKeyboardListener implements View.OnTouchListener {
    final TcmNutritionAddFragment fragment;

    TouchHideKeyboardListener(TcmNutritionAddFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        if (fragment.resultFlag) FragmentBaseClass.hideKeyboard(fragment.getActivity());
        // Returning false lets the touched view still handle the event, so taps keep focusing and
        // clicking as usual.
        return false;
    }
}
