/*
 * Handles the Search button of SearchDialog2 by passing the field's trimmed text to
 * HerbListFragment.pendingFragment.search, then removing the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchDialogPositiveListener implements DialogInterface.OnClickListener {
    final SearchDialog2 owner;

    SearchDialogPositiveListener(SearchDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
            try {
                // Any exception from the search is printed and swallowed, so the dialog is still
                // removed.
                HerbListFragment.pendingFragment.search(owner.input.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
