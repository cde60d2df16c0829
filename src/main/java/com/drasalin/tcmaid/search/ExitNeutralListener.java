/*
 * Neutral dialog button handler that holds a MateriaMedicaFragment but ignores the click, leaving
 * the dialog to close itself.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class ExitNeutralListener implements DialogInterface.OnClickListener {
    final MateriaMedicaFragment fragment;

    ExitNeutralListener (MateriaMedicaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing!
    }
}
