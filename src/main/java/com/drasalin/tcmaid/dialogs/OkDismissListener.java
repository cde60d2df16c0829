/*
 * Handles OK on the dialog AddPointFragment shows for a non-image pick; the click adds nothing
 * beyond the dialog's own dismissal.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

class OkDismissListener implements DialogInterface.OnClickListener {
    final AddPointFragment fragment;

    OkDismissListener(AddPointFragment addPointFragment) {
        fragment = addPointFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // ok, dismiss the dialog and do nothing
    }
}
