/*
 * OK-button handler for the search-results error alert; the click takes no action, so the alert
 * just closes.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class ResultsClickListener implements DialogInterface.OnClickListener {
    final SearchTask13 owner;

    ResultsClickListener(SearchTask13 searchTask13) {
        this.owner = searchTask13;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
