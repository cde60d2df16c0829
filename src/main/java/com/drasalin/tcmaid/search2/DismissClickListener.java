/*
 * Handles Cancel in SearchDialogFragment2. It calls
 * CategoryFragment.activeInstance.onSearchDismissed and then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

// dismiss dialog and cancel search
class DismissClickListener implements DialogInterface.OnClickListener {
    final SearchDialogFragment2 dialog;

    DismissClickListener(SearchDialogFragment2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            // Exceptions, including one from a null activeInstance, are only printed, so the
            // dialog is still removed.
            CategoryFragment.activeInstance.onSearchDismissed();
        } catch(Exception e) {
            e.printStackTrace();
        }
        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
