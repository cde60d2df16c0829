package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Sends clicks on the save control to the owner's saveFields.
 */
class SaveClickListener implements View.OnClickListener
{
    final DictionaryListFragment owner;

    SaveClickListener(DictionaryListFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        owner.saveFields();
    }
}
