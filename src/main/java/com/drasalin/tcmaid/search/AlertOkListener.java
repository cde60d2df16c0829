/*
 * Click handler for SearchTask's too-many-results alert; it holds the task and leaves closing to
 * the dialog.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class AlertOkListener implements DialogInterface.OnClickListener
{
    final SearchTask task;

    AlertOkListener(SearchTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }

}
