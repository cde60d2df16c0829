/*
 * Checks the category name typed on the list fragment when its name dialog is confirmed. An empty
 * name, or one that AppUtils.containsForbiddenChars flags, gets a non-cancelable error alert whose
 * OK button does nothing. Otherwise the category names are reloaded and the herb selection dialog
 * opens under the tag addDialog, replacing any dialog already shown under that tag.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.AppUtils;

class CategoryNameConfirmListener implements DialogInterface.OnClickListener {
    final HerbCategoryListFragment owner;

    CategoryNameConfirmListener(HerbCategoryListFragment o_) { owner = o_; }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Only length zero counts as empty, so a name of spaces alone passes here and goes on to
        // the character test.
        if(owner.nameEditText.getText().toString().length() <= 0){
            AlertDialog dlgAlert = new AlertDialog.Builder(owner.getActivity()).create();
            dlgAlert.setTitle("Category Name Error!");
            dlgAlert.setCanceledOnTouchOutside(false);
            dlgAlert.setCancelable(false);
            dlgAlert.setMessage(owner.getString(R.string.invalid_category_name));
            dlgAlert.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new NoOpClickListener82(this));
            dlgAlert.show();
        }
        else if(AppUtils.containsForbiddenChars(owner.nameEditText.getText().toString())){
            AlertDialog dlgAlert = new AlertDialog.Builder(owner.getActivity()).create();
            dlgAlert.setTitle("Category Name Error!");
            dlgAlert.setCanceledOnTouchOutside(false);
            dlgAlert.setCancelable(false);
            dlgAlert.setMessage(owner.getString(R.string.kCategoryNameCharNotAllowed));
            dlgAlert.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new NoOpClickListener92(this));
            dlgAlert.show();
        } else {
            // Runs before newInstance, which passes owner.categoryNames and owner.listItems into
            // the selection dialog's arguments.
            owner.loadCategoryNames();

            FragmentTransaction ft = owner.getFragmentManager().beginTransaction();
            Fragment prev = owner.getFragmentManager().findFragmentByTag("addDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            // The transaction goes on the back stack, so Back undoes the dialog's addition.
            ft.addToBackStack(null);

            // Show the Dialog for selecting the Category Items.
            HerbCategoryListFragment.instance = owner;
            // The static instance is set before the dialog opens because the dialog's listeners
            // reach the list fragment only through it.
            CategorySelectionDialog df = CategorySelectionDialog.newInstance("Select Herbs", owner.nameEditText.getEditText().getText().toString(), owner.categoryNames, owner.listItems);
            df.show(ft, "addDialog");
        }
    }
}
