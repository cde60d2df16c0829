/*
 * Touch listener for PointAddFragment views that hides the soft keyboard on touch whenever the
 * owner's hasAltImage flag is true.
 */
package com.drasalin.tcmaid.dialogs;

import android.view.MotionEvent;
import android.view.View;

import com.drasalin.tcmaid.FragmentBaseClass;

class KeyboardDismissTouchListener
    implements android.view.View.OnTouchListener
{

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (owner.hasAltImage)
        {
            FragmentBaseClass.hideKeyboard(owner.getActivity());
            // The event is never consumed, since both branches return false and leave it to the
            // view.
            return false;
        } else
        {
            return false;
        }
    }

    final PointAddFragment owner;


    KeyboardDismissTouchListener(PointAddFragment fragment)
    {
        owner = fragment;
    }
}
