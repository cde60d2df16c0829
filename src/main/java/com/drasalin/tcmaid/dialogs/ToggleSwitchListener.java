package com.drasalin.tcmaid.dialogs;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

class ToggleSwitchListener
    implements KeyboardVisibilityEventListener
{

    @Override
    public void onVisibilityChanged(boolean flag)
    {
        // Copies the toggle state into layoutDirty, which KeyboardDismissOnTouchListener reads.
        owner.layoutDirty = flag;
    }

    final PulseDiagAddFragment owner;

    ToggleSwitchListener(PulseDiagAddFragment pulsediagaddfragment)
    {
        owner = pulsediagaddfragment;
    }
}
