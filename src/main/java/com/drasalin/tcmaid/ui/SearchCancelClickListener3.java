/*
 * Cancel-button handler for SearchDialogFragment6 that tells the static pending fragment the
 * search was cancelled, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SearchCancelClickListener3 implements DialogInterface.OnClickListener {
    final SearchDialogFragment6 owner;
    SearchCancelClickListener3(SearchDialogFragment6 owner) { this.owner = owner; }
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Let the pending fragment know about the cancellation
        try {
            // A null sPendingFragment or a failing callback is only printed, and the removal below
            // still runs.
            TongueDiagDetailFragment.sPendingFragment.onDialogCancelled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
