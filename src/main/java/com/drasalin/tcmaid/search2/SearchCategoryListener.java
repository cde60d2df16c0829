/*
 * Handles the OK button of the dialog shown for empty search text, taking no action beyond the
 * dialog's own dismissal.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchCategoryListener implements DialogInterface.OnClickListener {

    final LinearTcmNutritionFragment instance;

    SearchCategoryListener(LinearTcmNutritionFragment ref) {
        instance = ref;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

    }
}
