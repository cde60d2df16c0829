/*
 * Negative-button handler of SearchDialogFragment3. It calls onPositiveAction on
 * PulseDiagDetailFragment.activeInstance, printing any exception, then removes the search dialog
 * fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SearchCancelListener3 implements DialogInterface.OnClickListener {

    final SearchDialogFragment3 fragment;

    SearchCancelListener3(SearchDialogFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            PulseDiagDetailFragment.activeInstance.onPositiveAction();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // Removal runs even when the callback throws, so the dialog closes either way.
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
