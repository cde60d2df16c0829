/*
 * Holds the task that built the results alert; onClick takes no action, so OK only lets the alert
 * close.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class ResultsOkClickListener implements DialogInterface.OnClickListener {
    final SearchTask8 task;

    ResultsOkClickListener(SearchTask8 task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
