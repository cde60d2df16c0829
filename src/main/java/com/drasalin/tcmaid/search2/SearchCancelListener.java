/*
 * Cancel handler for the search dialog. It calls onSearchDone on
 * DiagnosisLinearListFragment.activeInstance and prints any exception, such as one from a null
 * instance. It then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchCancelListener implements DialogInterface.OnClickListener {
    final SearchDialogFragment dialog;

    SearchCancelListener(SearchDialogFragment dialog){
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            DiagnosisLinearListFragment.activeInstance.onSearchDone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
    }
}
