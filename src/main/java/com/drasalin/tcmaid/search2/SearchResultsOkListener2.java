package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

/**
 * OK handler for the search-results alert; its empty body only lets the alert close.
 */
class SearchResultsOkListener2 implements DialogInterface.OnClickListener {
    final SearchTask11 task;

    SearchResultsOkListener2(SearchTask11 tTask) {
        task = tTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
