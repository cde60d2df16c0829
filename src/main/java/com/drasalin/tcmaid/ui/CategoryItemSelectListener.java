/*
 * Stores a tapped row of the category picker on the dialog: its index and its text, which the Save
 * listener later reports.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class CategoryItemSelectListener implements DialogInterface.OnClickListener {
    final CategoryPickerDialog dialog;
    CategoryItemSelectListener(CategoryPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        this.dialog.selectedIndex = which;
        // The buffer is cleared before appending, so it holds only the latest choice.
        this.dialog.selectedText.setLength(0);
        this.dialog.selectedText.append(this.dialog.items[which].toString());
    }
}
