/*
 * OK-button listener for SearchTask4's error alert; it does nothing, so OK only closes the alert.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchTaskDialogListener implements DialogInterface.OnClickListener {
    final SearchTask4 owner;

    SearchTaskDialogListener(SearchTask4 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
