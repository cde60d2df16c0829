/*
 * Cancel button handler for the search dialog. It calls noop on the static
 * LinearTongueDiagFragment instance and prints any exception, then removes this dialog fragment
 * through its fragment manager.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchCancelListener2 implements DialogInterface.OnClickListener {
    final SearchDialogFragment8 dialog;

    SearchCancelListener2(SearchDialogFragment8 tDialog) {
        dialog = tDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Handle the cancel
        try {
            LinearTongueDiagFragment.instance.noop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
    }
}
