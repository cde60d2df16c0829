/*
 * Validates the category name typed into the owner fragment when its dialog button is pressed. An
 * empty name, or one rejected by AppUtils.containsInvalidChars, gets a non-cancelable error alert
 * whose OK handler does nothing. A valid name reloads the owner's category names and opens a
 * CategoryDialogFragment tagged "addDialog", passing it the typed name and the owner's name lists.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.AppUtils;

class AddCategoryListener
        implements DialogInterface.OnClickListener
{
    final FormulaCategoryListFragment owner;

    AddCategoryListener(FormulaCategoryListFragment formulaCategoryListFragment)
    {
        this.owner = formulaCategoryListFragment;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        AlertDialog alertDialog = null;

        // Only a zero-length name fails here; a name made only of spaces passes on to the
        // character check.
        if (this.owner.categoryNameInput.getText().toString().length() <= 0)
        {
            alertDialog = new AlertDialog.Builder(this.owner.getActivity()).create();
            alertDialog.setTitle("Category Name Error!");
            // Outside touches and Back cannot close the alert, so OK is the only way out.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(this.owner.getString(R.string.invalid_category_name));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new CategoryNameErrorListener(this));
            alertDialog.show();
        }
        else if (AppUtils.containsInvalidChars(this.owner.categoryNameInput.getText().toString()))
        {
            alertDialog = new AlertDialog.Builder(this.owner.getActivity()).create();
            alertDialog.setTitle("Category Name Error!");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(this.owner.getString(R.string.kCategoryNameCharNotAllowed));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new CategoryCharErrorListener(this));
            alertDialog.show();
        }
        else
        {
            // Runs before the dialog is built, because the dialog is handed owner.categoryNames
            // and owner.cachedNames.
            this.owner.loadCategoryNames();
            FragmentTransaction transaction = this.owner.getFragmentManager().beginTransaction();
            Fragment fragment = this.owner.getFragmentManager().findFragmentByTag("addDialog");

            // Removing any earlier "addDialog" fragment in the same transaction keeps at most one
            // of these dialogs. The back-stack entry lets Back undo the whole transaction.
            if (fragment != null) {
                transaction.remove(fragment);
            }
            transaction.addToBackStack(null);

            // currentInstance is set before the dialog is shown, so it points at this owner when
            // the dialog starts.
            FormulaCategoryListFragment.currentInstance = this.owner;

            CategoryDialogFragment.newInstance("Select Formulas", this.owner.categoryNameInput.getEditText().getText().toString(), this.owner.categoryNames, this.owner.cachedNames).show(transaction, "addDialog");
        }
    }
}
