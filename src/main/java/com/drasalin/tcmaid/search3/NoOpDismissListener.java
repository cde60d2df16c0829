/*
 * Dialog button handler that keeps the list fragment; its click method is empty.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class NoOpDismissListener implements DialogInterface.OnClickListener {
    final ScalpListFragment host;

    NoOpDismissListener(ScalpListFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {}
};
