/*
 * Click listener holding a TongueDiagListFragment; a click on the button it serves runs no code of
 * its own.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class BrowseFragmentCloseListener implements DialogInterface.OnClickListener {
    BrowseFragmentCloseListener(final TongueDiagListFragment owner) {
        this.owner = owner;
    }

    final TongueDiagListFragment owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
