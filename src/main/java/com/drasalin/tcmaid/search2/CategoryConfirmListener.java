/*
 * Validates the category name typed into the fragment and, if it passes, opens the formula
 * selection dialog for it. An empty name, or one that AppUtils.hasDisallowedCharacters rejects,
 * shows a non-cancelable alert whose OK does nothing. A valid name reloads the fragment's category
 * names and replaces any dialog tagged addDialog. It then shows a FormulaSelectDialogFragment with
 * the name, categoryNames and selectedItems.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.AppUtils;

class CategoryConfirmListener implements DialogInterface.OnClickListener {
    final CategoryFragment fragment;

    CategoryConfirmListener(CategoryFragment fragment){
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // Only the length is checked, so a name of one space (length 1) passes here and goes on to
        // the character check.
        if (fragment.categoryNameInput.getText().toString().length() <=0) {
            AlertDialog alertDialog = new AlertDialog.Builder(fragment.getActivity()).create();
            alertDialog.setTitle("Category Name Error!");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(fragment.getString(R.string.invalid_category_name));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CategoryNameErrorListener(this));
            alertDialog.show();
        } else if(AppUtils.hasDisallowedCharacters(fragment.categoryNameInput.getText().toString())) {
            AlertDialog alertDialog = new AlertDialog.Builder(fragment.getActivity()).create();
            alertDialog.setTitle("Category Name Error!");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(fragment.getString(R.string.kCategoryNameCharNotAllowed));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CategoryCharErrorListener(this));
            alertDialog.show();
        } else {
            // loadCategoryNames runs before categoryNames and selectedItems are passed to the new
            // dialog.
            fragment.loadCategoryNames();
            FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
            Fragment prev = fragment.getFragmentManager().findFragmentByTag("addDialog");
            // Only the remove depends on prev. The lines below run every time, despite their
            // indent.
            if (prev != null) ft.remove(prev);
                // This is set before the dialog shows, because FormulaSaveListener and
                // FormulaCancelListener reach this fragment through activeInstance.
                CategoryFragment.activeInstance = fragment;
                FormulaSelectDialogFragment frag = FormulaSelectDialogFragment.newInstance("Select Formulas", fragment.categoryNameInput.getEditText().getText().toString(),
                        fragment.categoryNames, fragment.selectedItems);
                frag.show(ft, "addDialog");
        }
    }
}
