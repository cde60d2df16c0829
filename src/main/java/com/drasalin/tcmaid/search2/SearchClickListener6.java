/*
 * Handles the search dialog's Search button. It trims the dialog's typed text and passes it to the
 * shared fragment's performSearch, then removes the dialog fragment. Errors from the search call
 * are printed, so the dialog is removed even when the search throws.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class SearchClickListener6 implements  DialogInterface.OnClickListener {

    final SearchDialogFragment7 dialog;

    SearchClickListener6(SearchDialogFragment7 d) {
        dialog = d;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            LinearTcmNutritionFragment.instance.performSearch(dialog.input.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
