/*
 * Handles the search dialog's cancel button: it asks the active LinearTungFragment to reset its
 * search, prints any exception, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchDialogCancelListener2 implements DialogInterface.OnClickListener {
    final SearchDialogFragment9 dialog;
    SearchDialogCancelListener2(SearchDialogFragment9 fragment) {
        this.dialog = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            LinearTungFragment.activeFragment.onSearchReset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
    }
}
