/*
 * Search button of SearchDialogFragment4. It passes the trimmed field text to
 * ScalpDetailFragment.activeFragment.search and prints any failure. It then removes the dialog
 * fragment regardless.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SearchOkClickListener implements DialogInterface.OnClickListener {

    final SearchDialogFragment4 owner;


    SearchOkClickListener(SearchDialogFragment4 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            ScalpDetailFragment.activeFragment.search(owner.searchField.getInputText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
