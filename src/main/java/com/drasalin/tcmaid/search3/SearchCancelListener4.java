/*
 * Handles the search dialog's cancel button. It tells the active list fragment that the search was
 * dismissed, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchCancelListener4 implements DialogInterface.OnClickListener {

    final SearchDialogFragment7 fragment;

    SearchCancelListener4(SearchDialogFragment7 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            // An exception here is printed and swallowed, so the dialog still gets removed.
            TxProtocolListFragment.activeInstance.onSearchDismissed();
        } catch (Exception e) {
            e.printStackTrace();
        }

        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
