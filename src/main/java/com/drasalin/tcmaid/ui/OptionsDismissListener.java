/*
 * Holds an AuricularDetailFragment; its empty onClick leaves only the dialog's built-in
 * close-on-click.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

// Dialog button that takes no action.
class OptionsDismissListener implements DialogInterface.OnClickListener {

    final AuricularDetailFragment owner;

    OptionsDismissListener(AuricularDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
