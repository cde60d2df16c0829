/*
 * Handles the Search button of the advanced dialog. The trimmed input text goes to
 * targetFragment.startSearch, and then the dialog fragment is removed.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

// search listener if search button clicked
class AdvancedSearchClickListener implements DialogInterface.OnClickListener {
    final AdvancedSearchDialogFragment dialog;

    AdvancedSearchClickListener(AdvancedSearchDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            // Trimming drops outer spaces, so "  ab c " searches for "ab c". Any exception is
            // printed, and the dialog is still removed.
            FormulasLinearFragment.targetFragment.startSearch(dialog.input.getText().toString().trim());
        } catch(Exception e) {
            e.printStackTrace();
        }
        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
