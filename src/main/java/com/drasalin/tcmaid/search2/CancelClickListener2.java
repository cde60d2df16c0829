/*
 * Cancel button of the search dialog: it tells the shared list fragment the search is over through
 * onReady, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {
    final SearchDialogFragment5 dialog;

    CancelClickListener2(SearchDialogFragment5 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // A failing onReady is only printed, so the dialog is still removed.
        try {
            ScalpListFragment.instance.onReady();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
