package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Sends clicks on the reset control to the owner's resetFields.
 */
class ResetClickListener implements View.OnClickListener
{
    final DictionaryListFragment owner;

    ResetClickListener(DictionaryListFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        owner.resetFields();
    }
}
