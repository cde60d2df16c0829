/*
 * OK handler for the category empty-selection alert. It does nothing, so the alert closes and the
 * category dialog stays open.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class EmptySelectionOkListener implements DialogInterface.OnClickListener {
    final CategorySaveClickListener owner;

    EmptySelectionOkListener(CategorySaveClickListener listener) {
        this.owner = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
            // Do nothing
    }
}
