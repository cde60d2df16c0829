/*
 * OK-button handler for the alert that ListSearchTask shows when results can't be displayed; the
 * click does nothing beyond closing it.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class ListSearchTaskListener implements DialogInterface.OnClickListener {
    final ListSearchTask task;

    ListSearchTaskListener (ListSearchTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
