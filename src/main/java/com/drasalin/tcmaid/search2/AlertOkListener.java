/*
 * An OK-button listener that holds a SearchTask2 but does nothing on click; the alert's own button
 * handling closes it.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class AlertOkListener implements DialogInterface.OnClickListener {
    final SearchTask2 task;

    AlertOkListener(SearchTask2 task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
