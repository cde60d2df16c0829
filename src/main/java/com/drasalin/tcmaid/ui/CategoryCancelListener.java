/*
 * Cancel-button handler for the category picker. It calls onDialogDismissed() on the static dialog
 * owner, then removes the picker fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class CategoryCancelListener implements DialogInterface.OnClickListener {
    final CategoryPickerDialog dialog;
    CategoryCancelListener(CategoryPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override public void onClick(DialogInterface dialogInterface, int which) {
        // An exception from the owner callback is only printed, so the fragment removal below
        // still runs.
        try {
            NutritionDetailFragment.dialogOwner.onDialogDismissed();
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
