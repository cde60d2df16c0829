package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

/**
 * OK handler for the search-results alert. It adds nothing, so OK only closes the alert.
 */
class SearchTaskDialogListener implements DialogInterface.OnClickListener {
    final SearchTask4 owner;

    SearchTaskDialogListener(SearchTask4 i) {
        owner = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
