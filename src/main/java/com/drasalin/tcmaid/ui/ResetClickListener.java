package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Sends clicks on the arrow-up control to the owner's goToPrevious.
 */
class ResetClickListener implements View.OnClickListener
{
    final EditorFragment owner;

    ResetClickListener(EditorFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        owner.goToPrevious();
    }
}
