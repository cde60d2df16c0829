package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

/**
 * <p>Double-click listener of the protocol's formula field: it opens the formula list, except in edit
 * mode.</p>
 */
class GuardedRefreshListener extends DoubleClickListener {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    /**
     * Captures the owning fragment.
     *
     * @param owner the protocol screen
     */
    GuardedRefreshListener(SearchListFragment owner) {
        this.owner = owner;
    }

    /**
     * Single clicks do nothing.
     */
    @Override
    public void onSingleClick(View v) {
    }

    /**
     * Opens the formula list outside edit mode.
     */
    @Override
    public void onDoubleClick(View v) {
        if (!owner.editMode)
            owner.openFormulaList();
    }
}
