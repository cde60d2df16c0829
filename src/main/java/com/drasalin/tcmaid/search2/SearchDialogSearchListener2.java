/*
 * Handles the dialog's Search button: the trimmed input goes to the active LinearTungFragment's
 * startSearch, then the dialog fragment is removed.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchDialogSearchListener2 implements DialogInterface.OnClickListener {
    final SearchDialogFragment9 dialog;
    SearchDialogSearchListener2(SearchDialogFragment9 fragment) {
        this.dialog = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            LinearTungFragment.activeFragment.startSearch(this.dialog.searchInput.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removal still runs if the search threw, because the exception is only printed.
        this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
    }
}
