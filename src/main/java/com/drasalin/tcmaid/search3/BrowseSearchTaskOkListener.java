/*
 * OK handler for the search error alert. It runs no code of its own, and AlertDialog closes itself
 * after a button click.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class BrowseSearchTaskOkListener implements DialogInterface.OnClickListener {
    BrowseSearchTaskOkListener(BrowseSearchTask owner) {
        this.owner = owner;
    }

    final BrowseSearchTask owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
