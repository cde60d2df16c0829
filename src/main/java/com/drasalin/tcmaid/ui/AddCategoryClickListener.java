/*
 * Click handler that opens the category picker for a NutritionDetailFragment. It pre-fills the
 * picker with the fragment's current category text and its foodNames list.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

class AddCategoryClickListener implements View.OnClickListener {
    final NutritionDetailFragment fragment;
    AddCategoryClickListener(NutritionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View view) {
        DialogFragment newDialog;
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        // Looks up any earlier picker by the same "addDialog" tag that is used when showing it
        // below.
        Fragment prev = fragment.getFragmentManager().findFragmentByTag("addDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // The picker's listeners reach back through this static field, so it must be set before
        // the dialog can be clicked.
        NutritionDetailFragment.dialogOwner = fragment;
        // The current category text is passed both as the name and as the value to preselect.
        newDialog = CategoryPickerDialog.newInstance(
                "Select Food Category",
                fragment.categoryField.getText().toString(),
                fragment.foodNames,
                fragment.categoryField.getText().toString());

        newDialog.setCancelable(false);
        newDialog.show(fragment.getFragmentManager().beginTransaction(), "addDialog");
    }

}
