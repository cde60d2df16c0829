package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Sends clicks on the dismiss control to the owner's hidePanel.
 */
class DismissClickListener implements View.OnClickListener
{
    final DictionaryListFragment owner;

    DismissClickListener(DictionaryListFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        owner.hidePanel();
    }
}
