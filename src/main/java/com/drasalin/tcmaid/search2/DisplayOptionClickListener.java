package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

// display (name) options listener
class DisplayOptionClickListener implements DialogInterface.OnClickListener {
    final DisplayOptionsDialogFragment dialog;

    DisplayOptionClickListener(DisplayOptionsDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog2, int which) {
        try {
            FormulasLinearFragment.targetFragment.loadFormulas(which);
        } catch(Exception e5) {
            e5.printStackTrace();
        }
        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
