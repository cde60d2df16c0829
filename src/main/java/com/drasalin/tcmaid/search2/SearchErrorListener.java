/*
 * OK-button listener for the search-error alert in SearchTask5. Clicking it only closes the
 * dialog; the handler body is empty.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchErrorListener implements DialogInterface.OnClickListener {
    final SearchTask5 searchTask;

    SearchErrorListener(SearchTask5 filterActivity) {
        searchTask = filterActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
