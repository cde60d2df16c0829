/*
 * No-op dialog click handler. The AlertDialog still dismisses itself after the click, and the
 * stored fragment is not read.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class EmptyClickListener implements android.content.DialogInterface.OnClickListener {
    final FormulasListFragment owner;

    EmptyClickListener(FormulasListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
