package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Sends clicks on the rewind-to-start control to the owner's goToFirst.
 */
class SwitchClickListener implements View.OnClickListener
{
    final EditorFragment owner;

    SwitchClickListener(EditorFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        owner.goToFirst();
    }
}
