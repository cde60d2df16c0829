package com.drasalin.tcmaid.dialogs;

import com.toggleswitch.widget.ToggleChangeListener;

class ToggleSwitchListener
    implements ToggleChangeListener
{

    @Override
    public void onToggled(boolean flag)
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
