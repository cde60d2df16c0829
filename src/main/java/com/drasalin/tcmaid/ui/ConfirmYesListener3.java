/*
 * Handles the Yes button of ConfirmDialogFragment4 by calling deleteRecord on the static
 * ReaderFragment.pendingFragment and then removing the dialog fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ConfirmYesListener3 implements DialogInterface.OnClickListener {
    final ConfirmDialogFragment4 dialog;
   ConfirmYesListener3(ConfirmDialogFragment4 dialog) {
      this.dialog = dialog;
   }

    public void onClick(DialogInterface dialogInterface, int which) {
        // Any exception, a null pendingFragment included, is only printed, so the removal below
        // still runs.
        try {
            ReaderFragment.pendingFragment.deleteRecord();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
