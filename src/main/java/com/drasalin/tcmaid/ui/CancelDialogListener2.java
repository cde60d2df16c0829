package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * <p>No-op dialog button handler for {@link SearchListFragment}.</p>
 */
class CancelDialogListener2 implements DialogInterface.OnClickListener {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    /**
     * Captures the owning fragment.
     *
     * @param owner fragment that owns this listener
     */
    CancelDialogListener2(SearchListFragment owner) {
        // An AlertDialog closes itself after the press, so nothing else needs doing here.
        this.owner = owner;
    }

    /**
     * Does nothing.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.    
    }
}
