/*
 * Handles the search dialog's cancel button: it tells the shared fragment instance that the search
 * was dismissed, then removes the dialog fragment. If the notification fails, the error is printed
 * and the removal still runs.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class CancelClickListener4 implements DialogInterface.OnClickListener {

    final SearchDialogFragment7 dialog;

    CancelClickListener4(SearchDialogFragment7 d) {
        dialog = d;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            LinearTcmNutritionFragment.instance.onSearchDismissed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
