package com.drasalin.tcmaid.ui;

import android.app.Dialog;
import android.view.View;

class CategorySaveListener implements View.OnClickListener {
    final CategoryPickerDialog dialog;
    private final Dialog dialog2;

    public CategorySaveListener(CategoryPickerDialog dialog, Dialog dialog2) {
        this.dialog = dialog;
        this.dialog2 = dialog2;
    }

    @Override public void onClick(View view) {
        try {
            // Reports the selected text, which is empty if nothing matched and nothing was tapped.
            NutritionDetailFragment.dialogOwner.setCategory(dialog.selectedText.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Explicit dismiss is required because this listener replaced the button's auto-dismissing
        // handler.
        dialog2.dismiss();

        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }

}
