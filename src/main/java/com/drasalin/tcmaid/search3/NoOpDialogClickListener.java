/*
 * Click listener whose handler does nothing, so pressing the button has no effect beyond what the
 * dialog does by itself.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    final PointsListFragment owner;

    NoOpDialogClickListener(PointsListFragment pointsListFragment) {
        owner = pointsListFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
