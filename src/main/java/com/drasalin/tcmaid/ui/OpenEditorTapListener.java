package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

/**
 * A double tap opens the editor unless the owner is locked; single taps do nothing.
 */
class OpenEditorTapListener extends DoubleClickListener
{
    final DictionaryListFragment owner;

    OpenEditorTapListener(DictionaryListFragment owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onDoubleClick(View view)
    {
        // Do nothing if view is locked.
        if (!owner.locked) {
            owner.openEditor();
        }
    }

    @Override
    public void onSingleClick(View view)
    {
    }
}
