package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Sends clicks on the image control to the owner's showHerbImages.
 */
class DismissClickListener implements View.OnClickListener
{
    final EditorFragment owner;

    DismissClickListener(EditorFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        owner.showHerbImages();
    }
}
