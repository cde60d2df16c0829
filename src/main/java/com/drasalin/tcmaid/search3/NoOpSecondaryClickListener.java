package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

// ============================================================================
//  NoOpSecondaryClickListener.java
//  TCMAid
// ============================================================================

/**
 * Empty click listener for a dialog button of {@link TxProtocolListFragment}.
 */
class NoOpSecondaryClickListener implements DialogInterface.OnClickListener {

    // Outer class reference
    final TxProtocolListFragment fragment;

    /**
     * Holds the owning fragment, but a click here changes neither that fragment nor its list.
     */
    NoOpSecondaryClickListener(TxProtocolListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Empty handler; the button stays clickable and pressing it triggers no search or state
     * change.
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Empty method -> Nothing to do in this case
    }
}
