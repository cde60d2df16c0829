/*
 * OK handler for SearchTask5's error alert. It does nothing, so pressing OK simply closes that
 * alert.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class OkDismissListener implements DialogInterface.OnClickListener {
    final SearchTask5 task;

    OkDismissListener(SearchTask5 task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
