/*
 * Search-button handler for the search dialog. It sends the field's text, trimmed, to
 * performSearch() on the static dialog owner, then removes the dialog.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SearchConfirmListener2 implements DialogInterface.OnClickListener {
    final SearchDialogFragment5 dialog;
    SearchConfirmListener2(SearchDialogFragment5 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            // For example, "  ginger " is sent as "ginger".
            NutritionDetailFragment.dialogOwner.performSearch(
                    dialog.searchField.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }

}
