/*
 * Click listener holding a TungListFragment; a click on the button it serves runs no code of its
 * own.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class DetailFragmentCloseListener implements DialogInterface.OnClickListener {
    DetailFragmentCloseListener(final TungListFragment owner) {
        this.owner = owner;
    }

    final TungListFragment owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
