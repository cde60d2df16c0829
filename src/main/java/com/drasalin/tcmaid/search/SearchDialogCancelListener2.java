/*
 * Cancel-button handler for SearchDialogFragment4: tells the current CategoryListFragment the
 * search was cleared, then removes the dialog fragment in a fragment transaction.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentTransaction;

class SearchDialogCancelListener2 implements DialogInterface.OnClickListener {
    final SearchDialogFragment4 fragment;

    SearchDialogCancelListener2 (SearchDialogFragment4 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Any exception, including a missing current instance, is only printed, so the dialog is
        // still removed.
        try {
            CategoryListFragment.currentInstance.onSearchCleared ();
        } catch (Exception theException) {
            theException.printStackTrace ();
        }

        FragmentTransaction trans = fragment.getFragmentManager ().beginTransaction ();
        trans.remove (fragment).commit ();
    }
}
