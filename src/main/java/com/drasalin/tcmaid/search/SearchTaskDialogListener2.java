/*
 * OK-button handler for the alert that SearchTask3 shows when results can't be displayed; the
 * click only closes it.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class SearchTaskDialogListener2 implements DialogInterface.OnClickListener {
    final SearchTask3 task;

    SearchTaskDialogListener2 (SearchTask3 task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Do nothing here
    }
}
