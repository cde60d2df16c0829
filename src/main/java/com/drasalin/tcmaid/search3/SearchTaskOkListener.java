/*
 * OK handler for SearchTask9's error alert. It runs no code, and AlertDialog closes itself after
 * the click.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchTaskOkListener implements DialogInterface.OnClickListener {
    SearchTaskOkListener(SearchTask9 owner) {
        this.owner = owner;
    }

    final SearchTask9 owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
