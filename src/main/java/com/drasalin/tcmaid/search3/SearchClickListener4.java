/*
 * Handles the dialog's positive "Search" button. It passes the trimmed input text to the active
 * list fragment's startSearch, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchClickListener4 implements DialogInterface.OnClickListener {

    final SearchDialogFragment7 fragment;

    SearchClickListener4(SearchDialogFragment7 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            // Search for whatever was entered
            TxProtocolListFragment.activeInstance.startSearch(fragment.input.getText().toString().trim());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Removal still runs when startSearch throws, because that exception is caught and printed
        // above.
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
