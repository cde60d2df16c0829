/*
 * Keyboard visibility callback that copies each change into the owner's layoutDirty flag, which
 * KeyboardDismissOnTouchListener reads before hiding the keyboard on touch.
 */
package com.drasalin.tcmaid.dialogs;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

class ToggleSwitchListener
    implements KeyboardVisibilityEventListener
{

    @Override
    public void onVisibilityChanged(boolean visible)
    {
        owner.layoutDirty = visible;
    }

    final PulseDiagAddFragment owner;

    ToggleSwitchListener(PulseDiagAddFragment fragment)
    {
        owner = fragment;
    }
}
