package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

// ============================================================================
//  NoOpPrimaryClickListener.java
//  TCMAid
// ============================================================================

/**
 * Empty click listener for a dialog button of {@link TxProtocolListFragment}.
 */
class NoOpPrimaryClickListener implements DialogInterface.OnClickListener {

    // Outer class reference
    final TxProtocolListFragment fragment;

    /**
     * Holds the owning fragment, but pressing the button leaves that fragment and its list state
     * unchanged.
     */
    NoOpPrimaryClickListener(TxProtocolListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Does nothing on purpose; any dismissal the dialog does on its own still happens.
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Empty method -> Nothing to do in this case
    }
}
