/*
 * OK handler for SearchTask12's error dialog; it does nothing, so the click only dismisses the
 * dialog.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchErrorClickListener implements DialogInterface.OnClickListener {
    final SearchTask12 owner;

    SearchErrorClickListener(SearchTask12 task12) {
        this.owner = task12;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
