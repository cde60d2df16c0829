/*
 * Takes over the Save button of the herb selection dialog, so the dialog stays open on an invalid
 * pick. When items are selected, it rebuilds the colon-joined text, asks the static list fragment
 * to create the category, and dismisses the dialog. When nothing is selected, it shows a blocking
 * alert instead.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

class SaveSelectionClickListener implements View.OnClickListener {
    final CategorySelectionDialog owner;
    private final Dialog dialog;
    public SaveSelectionClickListener(CategorySelectionDialog o_, Dialog dialog_) {
        owner = o_;
        dialog = dialog_;
    }
    @Override
    public void onClick(View v) {
        if(owner.selected.size() > 0) {
            // The text is checked as it stands before it is rebuilt; an empty text gets the same
            // alert as an empty list.
            if(owner.selectedText.toString().length() > 0) {
                // Cleared first because buildSelectionText appends; without this, createCategory
                // would receive the old text followed by the whole list again.
                owner.selectedText.setLength(0);
                owner.buildSelectionText();
                try {
                    HerbCategoryListFragment.instance.createCategory(owner.categoryName, owner.selectedText.toString());
                }
                catch(Exception exc){ exc.printStackTrace(); }
                // Runs after createCategory. A save exception is only printed, and the dialog
                // closes anyway.
                dialog.dismiss();
                owner.getFragmentManager().beginTransaction().remove(owner).commit();
            }
            else {
                AlertDialog dlgAlert = new AlertDialog.Builder(owner.getActivity()).create();
                dlgAlert.setTitle("Category Selection Error!");
                dlgAlert.setCanceledOnTouchOutside(false);
                dlgAlert.setCancelable(false);
                dlgAlert.setMessage("You have not selected any items.");
                dlgAlert.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new NoOpClickListener11(this));
                dlgAlert.show();
            }
        }
        else
        {
            AlertDialog dlgAlert = new AlertDialog.Builder(owner.getActivity()).create();
            dlgAlert.setTitle("Category Selection Error!");
            dlgAlert.setCanceledOnTouchOutside(false);
            dlgAlert.setCancelable(false);
            dlgAlert.setMessage("You have not selected any items.");
            dlgAlert.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new NoOpClickListener12(this));
            dlgAlert.show();
        }
    }
}
