package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Sends clicks on the refresh control to the owner's refresh.
 */
class RefreshClickListener implements View.OnClickListener
{
    final DictionaryListFragment owner;

    RefreshClickListener(DictionaryListFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        owner.refresh();
    }
}
