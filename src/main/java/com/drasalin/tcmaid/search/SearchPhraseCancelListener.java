/*
 * Cancel-button handler for SearchPhraseDialogFragment: calls onEmptyHook on the active
 * MateriaMedicaFragment, then removes the dialog fragment in a fragment transaction.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentTransaction;

class SearchPhraseCancelListener implements DialogInterface.OnClickListener {
    final SearchPhraseDialogFragment fragment;

    SearchPhraseCancelListener (SearchPhraseDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            // Any exception, including a missing active instance, is only printed, so the dialog
            // is still removed.
            MateriaMedicaFragment.activeInstance.onEmptyHook ();
        } catch (Exception theException) {
            theException.printStackTrace ();
        }

        FragmentTransaction trans = fragment.getFragmentManager ().beginTransaction ();
        trans.remove (fragment).commit ();
    }
}
