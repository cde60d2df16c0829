/*
 * Has an empty handler, so pressing the dialog button only closes the dialog.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class DialogNoOpListener2 implements DialogInterface.OnClickListener {
    final NutritionCategoryFragment fragment;

    DialogNoOpListener2(NutritionCategoryFragment listFragment2) {
        this.fragment = listFragment2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
