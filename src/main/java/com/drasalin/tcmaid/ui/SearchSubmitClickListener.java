/*
 * Search-button handler for SearchDialogFragment6 that passes the trimmed phrase to the static
 * pending fragment's search, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SearchSubmitClickListener implements DialogInterface.OnClickListener {
    final SearchDialogFragment6 owner;
    SearchSubmitClickListener(SearchDialogFragment6 owner) { this.owner = owner; }
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Hand the search phrase to the pending fragment
        try {
            // A null sPendingFragment or a failing search is only printed, and the removal still
            // runs.
            TongueDiagDetailFragment.sPendingFragment.search(owner.searchInput.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
