/*
 * OK handler for the search results error alert. It does nothing beyond letting the alert close,
 * and never reads the task.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class ResultsErrorOkListener implements DialogInterface.OnClickListener {
    final SearchTask2 owner;

    ResultsErrorOkListener(SearchTask2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        //Nothing will be done
    }
}
