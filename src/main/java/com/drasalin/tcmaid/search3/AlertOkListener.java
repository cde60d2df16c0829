/*
 * Handles OK on the search error alert; its click does nothing, so the alert simply closes.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class AlertOkListener implements DialogInterface.OnClickListener {
    final SearchTask7 task;


    AlertOkListener(SearchTask7 task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
