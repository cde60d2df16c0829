package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

/**
 * A double tap opens the herbs of the ingredients
 * unless the owner is in edit mode; single taps do nothing.
 */
class OpenEditorTapListener extends DoubleClickListener
{
    final EditorFragment owner;

    OpenEditorTapListener(EditorFragment owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onDoubleClick(View view)
    {
        // Do nothing in edit mode.
        if (!owner.editMode) {
            owner.browseHerbs();
        }
    }

    @Override
    public void onSingleClick(View view)
    {
    }
}
