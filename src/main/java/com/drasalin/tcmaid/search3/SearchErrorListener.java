package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

/**
 * Handles OK on the search error alert; the click only closes the alert.
 */
class SearchErrorListener implements DialogInterface.OnClickListener {
    final SearchTask3 task;

    SearchErrorListener(SearchTask3 o_) { task = o_; }

    @Override
    public void onClick(DialogInterface dialog, int choice) {
        // Do nothing
    }
}
