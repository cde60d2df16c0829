/*
 * Positive-button listener for the alert SearchTask6 shows when results cannot be displayed. Its
 * handler is empty, so OK only closes the alert.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SearchErrorOkListener2 implements DialogInterface.OnClickListener {

    final SearchTask6 owner;

    SearchErrorOkListener2(SearchTask6 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
