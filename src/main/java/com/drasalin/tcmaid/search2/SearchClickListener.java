/*
 * Handles the Search button of SearchDialogFragment2. The trimmed input text goes to
 * CategoryFragment.activeInstance.startSearch, and then the dialog fragment is removed.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

// search listener if search button clicked
class SearchClickListener implements DialogInterface.OnClickListener {
    final SearchDialogFragment2 dialog;

    SearchClickListener(SearchDialogFragment2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            // Any exception, such as one from a null activeInstance, is printed, and the dialog is
            // removed anyway.
            CategoryFragment.activeInstance.startSearch(dialog.input.getText().toString().trim());
        } catch(Exception e) {
            e.printStackTrace();
        }
        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
