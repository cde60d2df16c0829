package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Sends clicks on the arrow-down control to the owner's goToNext.
 */
class SaveClickListener implements View.OnClickListener
{
    final EditorFragment owner;

    SaveClickListener(EditorFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        owner.goToNext();
    }
}
