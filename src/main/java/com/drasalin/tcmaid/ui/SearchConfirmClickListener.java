/*
 * Search button of SearchDialogFragment2: passes the trimmed text of searchEdit to
 * pendingFragment.searchPoints. It prints any exception, including one from a null target, and
 * then always removes the dialog fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SearchConfirmClickListener implements
        DialogInterface.OnClickListener {

    final SearchDialogFragment2 fragment;

    SearchConfirmClickListener(SearchDialogFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {
            PointDetailFragment.pendingFragment.searchPoints(fragment.searchEdit.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        fragment.getFragmentManager().beginTransaction()
                .remove(fragment).commit();
    }
}
