/*
 * Handles Cancel in the advanced search dialog. It notifies FormulasLinearFragment.targetFragment
 * through onHidden and then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

// dismiss dialog and cancel search
class AdvancedDismissClickListener implements DialogInterface.OnClickListener {
    final AdvancedSearchDialogFragment dialog;

    AdvancedDismissClickListener(AdvancedSearchDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            // Any exception here, including one from a null target, is only printed, so the
            // removal below still runs.
            FormulasLinearFragment.targetFragment.onHidden();
        } catch(Exception e) {
            e.printStackTrace();
        }
        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
