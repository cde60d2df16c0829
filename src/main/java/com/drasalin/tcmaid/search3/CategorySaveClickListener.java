/*
 * Takes over the category dialog's Save button, so a failed save leaves the dialog open. With at
 * least one pick, it rebuilds the colon-joined text from the current selection and hands the
 * category name and that text to the category list. It then dismisses the dialog and removes the
 * fragment. Otherwise it shows an error alert over the open dialog.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

class CategorySaveClickListener implements android.view.View.OnClickListener {

    final CategoryDialogFragment owner;

    /**
     * The shown AlertDialog. It is dismissed here by hand because this listener replaces the
     * builder's auto-dismissing one.
     */
    private final Dialog dialog;

    public CategorySaveClickListener(CategoryDialogFragment fragment, Dialog dialog) {
        this.owner = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (owner.selected.size() > 0) {
            // This test reads the text before it is cleared below, so the existing text must be
            // non-empty for the save to go ahead.
            if (owner.selectedText.toString().length() > 0) {
                // Clearing before rebuilding makes the text match the current selection exactly.
                owner.selectedText.setLength(0);
                owner.buildSelectedText();
                try {
                    FormulaCategoryListFragment.currentInstance.addCategory(owner.name, owner.selectedText.toString());
                } catch (Exception errEx) {
                    errEx.printStackTrace();
                }
                dialog.dismiss();
                this.owner.getFragmentManager().beginTransaction()
                        .remove(this.owner)
                        .commit();
            } else {
                // The error alert cannot be cancelled, and its OK handler does nothing, so the
                // user returns to the unchanged category dialog.
                AlertDialog alertDialog = new AlertDialog.Builder(owner.getActivity()).create();
                alertDialog.setTitle("Category Selection Error!");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage("You have not selected any items.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new SelectionErrorOkListener(this));
                alertDialog.show();
            }
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(owner.getActivity()).create();
            alertDialog.setTitle("Category Selection Error!");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("You have not selected any items.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new EmptySelectionOkListener(this));
            alertDialog.show();
        }
    }
}
