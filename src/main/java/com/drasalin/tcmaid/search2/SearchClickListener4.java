/*
 * Search button of the search dialog: it passes the trimmed text of the dialog's input field to
 * the shared list fragment's runSearch, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchClickListener4 implements DialogInterface.OnClickListener {
    final SearchDialogFragment5 dialog;

    SearchClickListener4(SearchDialogFragment5 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            ScalpListFragment.instance.runSearch(dialog.searchInput.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
