package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

// Placeholder so the Save button is created; its click is then replaced
// with CategorySaveListener.
class CategorySaveNoOpListener implements DialogInterface.OnClickListener {
    final CategoryPickerDialog dialog;
    CategorySaveNoOpListener(CategoryPickerDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Never reached once onCreateDialog replaces the Save button's click listener.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
        // no action
    }
}
