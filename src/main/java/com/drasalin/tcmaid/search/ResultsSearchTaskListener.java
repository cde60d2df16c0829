/*
 * OK-button handler for the alert that ResultsSearchTask shows when results can't be displayed;
 * the click only closes it.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class ResultsSearchTaskListener implements DialogInterface.OnClickListener {
    final ResultsSearchTask task;

    ResultsSearchTaskListener (ResultsSearchTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
