/*
 * Single-choice handler for the search options dialog. It passes the tapped row index to applyMode
 * on the static LinearTungFragment.activeFragment and prints any exception, then removes the
 * options dialog fragment.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchOptionsChoiceListener implements DialogInterface.OnClickListener {
    final SearchOptionsDialogFragment2 fragment;

    SearchOptionsChoiceListener(SearchOptionsDialogFragment2 tFragment) {
        fragment = tFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            LinearTungFragment.activeFragment.applyMode(which);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.getFragmentManager().beginTransaction().remove(this.fragment).commit();
    }
}
