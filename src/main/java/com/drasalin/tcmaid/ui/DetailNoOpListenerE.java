/*
 * Dialog-button handler that does nothing when clicked, leaving the dialog's own handling as the
 * only effect.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class DetailNoOpListenerE implements android.content.DialogInterface.OnClickListener {
    final HerbDetailFragment herbDetailFragment;

    DetailNoOpListenerE(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
