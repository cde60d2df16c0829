/*
 * Empty dialog click handler for TongueDiagDetailFragment dialogs; a button using it only
 * dismisses.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ListNoOpListener implements DialogInterface.OnClickListener {
    final TongueDiagDetailFragment fragment;
    ListNoOpListener(TongueDiagDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // no action
    }
}
