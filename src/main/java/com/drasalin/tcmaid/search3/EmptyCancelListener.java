/*
 * Dialog click handler that does nothing, so the button only closes its dialog. The stored
 * fragment is never read.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class EmptyCancelListener implements DialogInterface.OnClickListener {
    final FormulasListFragment owner;

    EmptyCancelListener(FormulasListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Do nothing
    }
}
