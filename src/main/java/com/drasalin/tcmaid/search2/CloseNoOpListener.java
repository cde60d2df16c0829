/*
 * Dialog button listener that ignores every click; it keeps a LinearPointsFragment reference that
 * its own code never reads.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class CloseNoOpListener implements DialogInterface.OnClickListener {
    final LinearPointsFragment fragment;

    CloseNoOpListener(LinearPointsFragment linearPointsFragment) {
        fragment = linearPointsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
