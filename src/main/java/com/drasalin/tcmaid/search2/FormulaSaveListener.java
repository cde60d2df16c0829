/*
 * Handles the Save button of the formula selection dialog as a view click listener, so the dialog
 * closes only when this code dismisses it. If no item is selected, or the selected text is empty,
 * it shows a non-cancelable alert and leaves the dialog open. Otherwise it rebuilds the text and
 * passes it, with the name, to activeInstance.addCategory.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

class FormulaSaveListener implements View.OnClickListener {
    private final Dialog dialog;
    final FormulaSelectDialogFragment fragment;

    public FormulaSaveListener(FormulaSelectDialogFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (fragment.selected.size() > 0){
            if (fragment.selectedText.toString().length() <=0) {
                AlertDialog alertDialog = new AlertDialog.Builder(fragment.getActivity()).create();
                alertDialog.setTitle("Category Selection Error!");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage("You have not selected any items.");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new FormulaEmptyErrorListener(this));
                alertDialog.show();
            } else {
                // Clearing first drops text appended by earlier toggles, so the saved value lists
                // the current selection once. For example, selected [A, C] gives A:C.
                fragment.selectedText.setLength(0);
                fragment.appendSelectedItems();
                try {
                    // Exceptions, including one from a null activeInstance, are printed, and the
                    // dialog is still dismissed below.
                    CategoryFragment.activeInstance.addCategory(fragment.name, fragment.selectedText.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            dialog.dismiss();
            fragment.getFragmentManager().beginTransaction().remove(this.fragment).commit();
            }
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(fragment.getActivity()).create();
            alertDialog.setTitle("Category Selection Error!");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("You have not selected any items.");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new FormulaSelectErrorListener(this));
            alertDialog.show();
        }
    }
}
