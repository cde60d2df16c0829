/*
 * Cancel-button handler for the search dialog that notifies the tongue diagnosis screen through
 * its static instance and then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class SearchDialogCancelListener implements DialogInterface.OnClickListener {
    final SearchDialogFragment3 dialog;

    SearchDialogCancelListener(SearchDialogFragment3 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        // Any exception from the callback, including one from a null static instance, is only
        // printed, so the removal below still runs.
        try {
           TongueDiagnosisFragment.instance.onSearchDismissed();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
