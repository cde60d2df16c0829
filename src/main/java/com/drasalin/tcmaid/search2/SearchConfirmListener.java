/*
 * Search button handler. It passes the field's trimmed text to
 * DiagnosisLinearListFragment.activeInstance.search and prints any exception raised. Then it
 * removes the dialog fragment whether or not that call succeeded.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchConfirmListener implements DialogInterface.OnClickListener {
    final SearchDialogFragment dialog;

    SearchConfirmListener(SearchDialogFragment dialog){
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialogInterface, int whichButton) {
        try {
            DiagnosisLinearListFragment.activeInstance.search(dialog.searchField.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();

    }
}
