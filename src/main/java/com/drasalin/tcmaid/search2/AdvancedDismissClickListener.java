package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

// dismiss dialog and cancel search
class AdvancedDismissClickListener implements DialogInterface.OnClickListener {
    final AdvancedSearchDialogFragment dialog;

    AdvancedDismissClickListener(AdvancedSearchDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog2, int which) {
        try {
            FormulasLinearFragment.targetFragment.onHidden();
        } catch(Exception e5) {
            e5.printStackTrace();
        }
        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
