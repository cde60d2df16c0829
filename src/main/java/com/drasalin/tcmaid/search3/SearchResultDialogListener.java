/*
 * OK-button listener for SearchResultTask's error alert; its body is empty, so pressing OK only
 * closes the alert.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchResultDialogListener implements DialogInterface.OnClickListener {
    final SearchResultTask owner;

    SearchResultDialogListener(SearchResultTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
