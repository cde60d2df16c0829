package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Sends clicks on the switch control to the owner's switchMode.
 */
class SwitchClickListener implements View.OnClickListener
{
    final DictionaryListFragment owner;

    SwitchClickListener(DictionaryListFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        owner.switchMode();
    }
}
