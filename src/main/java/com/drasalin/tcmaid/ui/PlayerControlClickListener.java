package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Sends clicks on the forward-to-end control to the owner's goToLast.
 */
class PlayerControlClickListener implements View.OnClickListener
{
    final EditorFragment owner;

    PlayerControlClickListener(EditorFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        owner.goToLast();
    }
}
