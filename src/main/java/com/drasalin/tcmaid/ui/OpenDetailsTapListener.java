package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

/**
 * A double tap opens the formulas of the category
 * unless the owner is in edit mode; single taps do nothing.
 */
class OpenDetailsTapListener extends DoubleClickListener
{
    final EditorFragment owner;

    OpenDetailsTapListener(EditorFragment owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onDoubleClick(View view)
    {
        // Do nothing in edit mode.
        if (!owner.editMode) {
            owner.browseCategory();
        }
    }

    @Override
    public void onSingleClick(View view)
    {
    }
}
