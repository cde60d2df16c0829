/*
 * Positive-button handler for the search error alert in SearchTask14; clicking does nothing beyond
 * the alert's own dismissal.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class ErrorDialogListener implements android.content.DialogInterface.OnClickListener
{
    final SearchTask14 task;

    ErrorDialogListener(SearchTask14 task2) {
        task = task2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // no-op
    }
}
