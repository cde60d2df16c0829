package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

// ============================================================================
//  NoOpTertiaryClickListener.java
//  TCMAid
// ============================================================================

/**
 * Empty click listener for a dialog button of {@link TxProtocolListFragment}.
 */
class NoOpTertiaryClickListener implements DialogInterface.OnClickListener {

    // Outer class reference
    final TxProtocolListFragment fragment;

    /**
     * Holds the owning fragment, though this handler reads nothing from it.
     */
    NoOpTertiaryClickListener(TxProtocolListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Intentionally empty; only the dialog's own default behaviour follows a click.
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Empty method -> Nothing to do in this case
    }
}
