/*
 * OK listener for the results error alert shown by SearchTask. Its click only lets the alert
 * close.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchResultOkListener implements DialogInterface.OnClickListener {
    final SearchTask task;

    SearchResultOkListener(SearchTask task){
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which) {}
}
