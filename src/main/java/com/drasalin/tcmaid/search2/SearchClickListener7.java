/*
 * Positive-button handler for the search dialog: it passes the trimmed field text to the shared
 * fragment's search, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchClickListener7 implements DialogInterface.OnClickListener {
    final SearchDialogFragment10 dialog;

    SearchClickListener7(SearchDialogFragment10 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
        	// Because of trimming, a phrase of only spaces reaches performSearch as an empty
        	// string.
        	LinearTxProtocolFragment.instance.performSearch((dialog.searchField.getText().toString().trim()));
        } catch (Exception e) { e.printStackTrace(); }
        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
