/*
 * OK handler for the search-results alert; its empty onClick leaves just the alert's own
 * dismissal.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SearchTaskOkListener implements android.content.DialogInterface.OnClickListener {
    final SearchTask3 searchTask;

    SearchTaskOkListener(SearchTask3 task) {
        searchTask = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
