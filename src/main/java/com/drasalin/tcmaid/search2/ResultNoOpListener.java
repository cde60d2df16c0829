/*
 * Dialog button listener that does nothing on click; the LinearPointsFragment it stores is unused
 * by this class.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class ResultNoOpListener implements DialogInterface.OnClickListener {
    final LinearPointsFragment fragment;

    ResultNoOpListener(LinearPointsFragment linearPointsFragment) {
        fragment = linearPointsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        /* Do nothing */
    }
}
