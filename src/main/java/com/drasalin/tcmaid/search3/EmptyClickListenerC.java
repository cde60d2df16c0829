package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

/**
 * No-op click handler; only the dialog's own click behaviour happens.
 */
class EmptyClickListenerC implements DialogInterface.OnClickListener {
    final PointsListFragment owner;

    EmptyClickListenerC(PointsListFragment i) {
        owner = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
