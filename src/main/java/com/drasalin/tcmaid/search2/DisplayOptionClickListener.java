/*
 * Receives a tap on the display-options list, passes the tapped index to
 * targetFragment.loadFormulas, and then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

// display (name) options listener
class DisplayOptionClickListener implements DialogInterface.OnClickListener {
    final DisplayOptionsDialogFragment dialog;

    DisplayOptionClickListener(DisplayOptionsDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            // which is the list index: 0 to 4 are the name displays, and 5 is the All/Favorites
            // entry when it is shown. Exceptions are only printed.
            FormulasLinearFragment.targetFragment.loadFormulas(which);
        } catch(Exception e) {
            e.printStackTrace();
        }
        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }
}
