/*
 * Save-button handler for the category picker. It passes the selected text to setCategory() on the
 * static dialog owner, closes the AlertDialog, then removes the picker fragment.
 */
package com.drasalin.tcmaid.ui;

import android.app.Dialog;
import android.view.View;

class CategorySaveListener implements View.OnClickListener {
    final CategoryPickerDialog dialog;
    private final Dialog alertDialog;

    public CategorySaveListener(CategoryPickerDialog dialog, Dialog alertDialog) {
        this.dialog = dialog;
        this.alertDialog = alertDialog;
    }

    @Override public void onClick(View view) {
        try {
            NutritionDetailFragment.dialogOwner.setCategory(dialog.selectedText.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dismiss is explicit because this listener replaces the button's default
        // close-on-click.
        alertDialog.dismiss();

        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }

}
