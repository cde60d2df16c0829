/*
 * Positive-button handler for the results-error alert that SearchTask7 shows; its onClick performs
 * no action of its own.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
    final SearchTask7 task;

    OkClickListener(SearchTask7 task) {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
