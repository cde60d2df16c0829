/*
 * Serves as the OK listener for the alert SearchTask7 shows when opening results fails; it keeps
 * the task but takes no action on click.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ResultsOkListener implements DialogInterface.OnClickListener {
    final SearchTask7 task;
    ResultsOkListener(SearchTask7 task) {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
