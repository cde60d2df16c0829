/*
 * Button handler for the database-reopen error dialog; its click does nothing, so pressing OK only
 * dismisses the dialog.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class DbErrorClickListener implements DialogInterface.OnClickListener {
    final LinearSixStagesFragment fragment;

    DbErrorClickListener(LinearSixStagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
