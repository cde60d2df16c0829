/*
 * Handles the OK button of the dialog shown when the database cannot be reopened, taking no action
 * beyond the dialog's own dismissal.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class DatabaseErrorListener implements DialogInterface.OnClickListener {
    final LinearTcmNutritionFragment instance;

    DatabaseErrorListener(LinearTcmNutritionFragment ref) {
        instance = ref;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
