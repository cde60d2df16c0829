/*
 * Empty OK handler for the results-error alert of SearchTask3; pressing OK only lets the alert
 * close.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchResultsOkListener implements DialogInterface.OnClickListener {
    final SearchTask3 task;

    SearchResultsOkListener(SearchTask3 task) {
        this.task = task;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
