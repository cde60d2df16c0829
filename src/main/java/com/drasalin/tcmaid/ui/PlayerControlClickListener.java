package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Sends clicks on the player control to the owning fragment.
 */
class PlayerControlClickListener implements View.OnClickListener
{
    final DictionaryListFragment owner;

    PlayerControlClickListener(DictionaryListFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        owner.onPlayerControlClick();
    }
}
