/*
 * OK handler for the category selection error alert. It does nothing, leaving the category dialog
 * open for another choice.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SelectionErrorOkListener implements DialogInterface.OnClickListener {
    final CategorySaveClickListener owner;

    SelectionErrorOkListener(CategorySaveClickListener listener) {
        this.owner = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
