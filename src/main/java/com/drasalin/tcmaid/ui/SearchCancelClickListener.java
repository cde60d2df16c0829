/*
 * Cancel button of SearchDialogFragment2: calls onSearchDismissed on the static
 * PointDetailFragment.pendingFragment. It prints any exception, including one from a null target,
 * and removes the dialog fragment regardless.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SearchCancelClickListener implements
        DialogInterface.OnClickListener {

    final SearchDialogFragment2 fragment;

    SearchCancelClickListener(SearchDialogFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {
            PointDetailFragment.pendingFragment.onSearchDismissed();
        } catch (Exception e) {
            e.printStackTrace();
        }

        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
