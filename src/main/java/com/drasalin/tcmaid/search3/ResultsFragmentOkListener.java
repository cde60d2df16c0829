/*
 * Click listener holding an AuricularListFragment; a click on the button it serves runs no code of
 * its own.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class ResultsFragmentOkListener implements DialogInterface.OnClickListener {
    ResultsFragmentOkListener(final AuricularListFragment owner) {
        this.owner = owner;
    }

    final AuricularListFragment owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
