/*
 * Dialog button handler that holds the list fragment but takes no action when clicked.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class NoOpClickListener13 implements DialogInterface.OnClickListener {
    final ScalpListFragment host;

    NoOpClickListener13(ScalpListFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
