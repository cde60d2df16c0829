/*
 * Dialog reset-button listener that ignores clicks; it keeps a LinearPointsFragment reference that
 * nothing here reads.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class ResetNoOpListener implements DialogInterface.OnClickListener {
    final LinearPointsFragment fragment;

    ResetNoOpListener(LinearPointsFragment linearPointsFragment) {
        fragment = linearPointsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
