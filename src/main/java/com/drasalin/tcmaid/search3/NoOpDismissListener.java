package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

/**
 * Empty click handler; pressing the button just lets the dialog close itself.
 */
class NoOpDismissListener implements DialogInterface.OnClickListener {
    final ScalpListFragment host;

    NoOpDismissListener(ScalpListFragment fj1) {
        this.host = fj1;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {}
};
