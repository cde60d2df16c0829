/*
 * Handles the OK button of the dialog shown when normalized search text fails validation, with no
 * action beyond dismissal.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchInvalidListener implements DialogInterface.OnClickListener {
    final LinearTcmNutritionFragment instance;

    SearchInvalidListener(LinearTcmNutritionFragment ref) {
        instance = ref;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
