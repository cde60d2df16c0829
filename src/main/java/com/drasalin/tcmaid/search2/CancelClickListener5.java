/*
 * Negative-button handler for the search dialog: it asks the shared fragment instance to prepare a
 * search, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class CancelClickListener5 implements DialogInterface.OnClickListener {
    final SearchDialogFragment10 dialog;

    CancelClickListener5(SearchDialogFragment10 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
        	LinearTxProtocolFragment.instance.onPrepareSearch();
        } catch (Exception e) { e.printStackTrace(); }
        // Removal runs even when the callback throws, because exceptions are only printed.
        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
