package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

/**
 * A double tap opens the notes unless the owner is locked; single taps do nothing.
 */
class OpenNotesTapListener extends DoubleClickListener
{
    final DictionaryListFragment owner;

    OpenNotesTapListener(DictionaryListFragment owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onDoubleClick(View view)
    {
        // Do nothing if view is locked.
        if (!owner.locked) {
            owner.openNotes();
        }
    }

    @Override
    public void onSingleClick(View view)
    {
    }
}
