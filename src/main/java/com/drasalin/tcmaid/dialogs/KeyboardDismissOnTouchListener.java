/*
 * Touch listener for PulseDiagAddFragment views that hides the soft keyboard while the owner's
 * layoutDirty flag is true; ToggleSwitchListener sets that flag from keyboard visibility.
 */
package com.drasalin.tcmaid.dialogs;

import android.view.MotionEvent;
import android.view.View;

import com.drasalin.tcmaid.FragmentBaseClass;

class KeyboardDismissOnTouchListener
    implements android.view.View.OnTouchListener
{

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (owner.layoutDirty)
        {
            FragmentBaseClass.hideKeyboard(owner.getActivity());
            // Both branches return false, so the touch is never consumed and the view still
            // handles it.
            return false;
        } else
        {
            return false;
        }
    }

    final PulseDiagAddFragment owner;


    KeyboardDismissOnTouchListener(PulseDiagAddFragment fragment)
    {
        owner = fragment;
    }
}
