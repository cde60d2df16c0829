package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

/**
 * A double tap opens the details unless the owner is locked; single taps do nothing.
 */
class OpenDetailsTapListener extends DoubleClickListener
{
    final DictionaryListFragment owner;

    OpenDetailsTapListener(DictionaryListFragment owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onDoubleClick(View view)
    {
        // Do nothing if view is locked.
        if (!owner.locked) {
            owner.openDetails();
        }
    }

    @Override
    public void onSingleClick(View view)
    {
    }
}
