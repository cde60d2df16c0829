package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.AppUtils;

class CategoryNameConfirmListener implements DialogInterface.OnClickListener {
    final HerbCategoryLinearFragment fragment;

    CategoryNameConfirmListener(HerbCategoryLinearFragment fragment) {
        this.fragment = fragment;
    }

    // The user has entered a category name and pressed SAVE.
    // The name is rejected when:
    // - The category name is not entered or blank
    // - The category name has invalid chars
    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        // Only a zero-length name fails this test. Spaces count as characters and are left to the
        // character check below.
        if (fragment.categoryNameEdit.getInputText().toString().length() <= 0) {

            // OK only closes this alert. Nothing is saved and no picker is opened.
            AlertDialog alertDialog = new AlertDialog.Builder(fragment.getActivity()).create();
            alertDialog.setTitle("Category Name Error!");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(fragment.getString(R.string.invalid_category_name));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CategoryNameEmptyOkListener(this));
            alertDialog.show();

        }

        // Check the name for illegal characters
        else if (AppUtils.hasInvalidCharacters(fragment.categoryNameEdit.getInputText().toString())) {
            AlertDialog alertDialog = new AlertDialog.Builder(fragment.getActivity()).create();
            alertDialog.setTitle("Category Name Error!");
            alertDialog.setCanceledOnTouchOutside(false);
            // Unlike the empty-name alert, this one can be closed with back, but not by touching
            // outside.
            alertDialog.setCancelable(true);
            alertDialog.setMessage(fragment.getString(R.string.kCategoryNameCharNotAllowed));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CategoryNameInvalidOkListener(this));
            alertDialog.show();
        }

        // If we are here the category name is proper and we can show the second dialog to select the herbs
        else {
            // Reload the herb names the picker offers
            fragment.loadHerbNames();
            // Remove any previous picker before showing a new one
            FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
            // Looked up under the same "addDialog" tag that the new picker is shown with below.
            Fragment prev = fragment.getFragmentManager().findFragmentByTag("addDialog");
            if (prev != null) {
                ft.remove(prev);
            }

            // The picker reports its result back to this fragment
            HerbCategoryLinearFragment.instance = fragment;

            // Create and show the herb picker dialog
            DialogFragment picker = CategoryPickerDialog.newInstance("Select Herbs", fragment.categoryNameEdit.getEditText().getText().toString(), fragment.herbNames, fragment.selectedItems);
            // Repeats the setting newInstance already applies. Only the picker's Cancel and Save
            // buttons can close it.
            picker.setCancelable(false);
            // Shown under the "addDialog" tag, so a later SAVE finds this picker in the lookup
            // above.
            picker.show(ft, "addDialog");
        }
    }
}
