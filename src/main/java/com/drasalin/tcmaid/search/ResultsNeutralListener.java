/*
 * Neutral dialog button handler that holds a CategoryListFragment and ignores the click, so the
 * dialog just closes.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class ResultsNeutralListener implements DialogInterface.OnClickListener {
    final CategoryListFragment fragment;

    ResultsNeutralListener (CategoryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing!
    }
}
