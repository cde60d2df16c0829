package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

// Handles the SAVE button of the picker so the dialog stays open until items are selected
class PickerSaveListener implements View.OnClickListener {
    /**
     * Kept so the handler can dismiss the dialog itself, since it replaces the button's own
     * handling.
     */
    private final Dialog dialog;
    final CategoryPickerDialog fragment;

    public PickerSaveListener(CategoryPickerDialog fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // With nothing selected, the picker stays open and an alert explains why.
        if (fragment.selectedItems.size() > 0) {
            // This checks the accumulated text, not the list. Empty text blocks saving even when
            // items are selected.
            if (fragment.selectionText.toString().length() <= 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(fragment.getActivity()).create();
                alertDialog.setTitle("Category Selection Error!");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage("You have not selected any items.");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new PickerEmptyOkListener(this));
                alertDialog.show();
            } else {
                // Cleared first because buildSelectionText appends. Example: selection [A, B] then
                // saves "A:B" and nothing earlier.
                fragment.selectionText.setLength(0);
                fragment.buildSelectionText(); // rebuild the text from the current selection
                try {
                    // Errors from the category fragment, including a null instance, are only
                    // printed and the picker still closes.
                    HerbCategoryLinearFragment.instance.addCategory(fragment.name, fragment.selectionText.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Must be dismissed here, because this listener replaced the button's own
                // dismissing handler.
                dialog.dismiss();
                fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
            }
        } else {
            // Alert the user of the empty selection ...
            AlertDialog alertDialog = new AlertDialog.Builder(fragment.getActivity()).create();
            alertDialog.setTitle("Category Selection Error!");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("You have not selected any items.");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new PickerNoItemsOkListener(this));
            alertDialog.show();
        }
    }
}
