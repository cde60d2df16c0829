package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

/**
 * A double tap opens the pulse diagnoses of the pulse field
 * unless the owner is in edit mode; single taps do nothing.
 */
class OpenNotesTapListener extends DoubleClickListener
{
    final EditorFragment owner;

    OpenNotesTapListener(EditorFragment owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onDoubleClick(View view)
    {
        // Do nothing in edit mode.
        if (!owner.editMode) {
            owner.browsePulseDiagnosis();
        }
    }

    @Override
    public void onSingleClick(View view)
    {
    }
}
