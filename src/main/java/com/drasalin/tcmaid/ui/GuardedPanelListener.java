package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

/**
 * <p>Double-click listener of the protocol's wrist-ankle field: it opens the wrist-ankle list, except in edit
 * mode.</p>
 */
class GuardedPanelListener extends DoubleClickListener {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    /**
     * Captures the owning fragment.
     *
     * @param owner the protocol screen
     */
    GuardedPanelListener(SearchListFragment owner) {
        this.owner = owner;
    }

    /**
     * Single clicks do nothing.
     */
    @Override
    public void onSingleClick(View v) {
    }

    /**
     * Opens the wrist-ankle list outside edit mode.
     */
    @Override
    public void onDoubleClick(View v) {
        if (!owner.editMode)
            owner.openWristAnkleList();
    }
}
