/*
 * Search-button handler for SearchDialogFragment4: sends the typed text, trimmed, to the current
 * CategoryListFragment's runSearch and then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentTransaction;

class SearchDialogConfirmListener implements DialogInterface.OnClickListener {
    final SearchDialogFragment4 fragment;

    SearchDialogConfirmListener (SearchDialogFragment4 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            // Errors are printed, not thrown, so the removal below still runs; " ginseng " is
            // searched as "ginseng".
            CategoryListFragment.currentInstance.runSearch (fragment.input.getText ().toString ().trim ());
        } catch (Exception theException) {
            theException.printStackTrace ();
        }

        // Dismiss the Dialog
        FragmentTransaction trans = fragment.getFragmentManager ().beginTransaction ();
        trans.remove (fragment).commit ();
    }
}
