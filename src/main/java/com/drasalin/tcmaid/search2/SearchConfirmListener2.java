/*
 * Search button handler that trims the dialog's typed text and passes it to performSearch on the
 * static LinearTongueDiagFragment instance. Any exception, including one from a null instance, is
 * printed, and the dialog is removed either way.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchConfirmListener2 implements DialogInterface.OnClickListener {
    final SearchDialogFragment8 dialog;

    SearchConfirmListener2(SearchDialogFragment8 tDialog) {
        dialog = tDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Get the searching string and perform the search
        try {
            LinearTongueDiagFragment.instance.performSearch(dialog.searchInput.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
