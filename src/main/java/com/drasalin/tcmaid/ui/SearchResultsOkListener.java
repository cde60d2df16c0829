/*
 * OK button handler for SearchTask4's results-error alert. onClick is empty, so pressing OK starts
 * no further work.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SearchResultsOkListener implements
        DialogInterface.OnClickListener {

    final SearchTask4 task;

    SearchResultsOkListener(SearchTask4 task) {
        this.task = task;

    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }

}
