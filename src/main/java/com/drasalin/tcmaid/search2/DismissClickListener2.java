/*
 * Button handler for the alert that SearchTask10 shows when results cannot be displayed. It does
 * nothing itself, so pressing the button only closes the alert.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener {
    final SearchTask10 task;

    DismissClickListener2(SearchTask10 searchTask) {
        task = searchTask;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Nothing to do; the dialog just closes
    }
}
