/*
 * Click listener holding a TungListFragment; a click on the button it serves runs no code of its
 * own.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class DetailFragmentOkListener implements DialogInterface.OnClickListener {
    DetailFragmentOkListener(final TungListFragment owner) {
        this.owner = owner;
    }

    final TungListFragment owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
