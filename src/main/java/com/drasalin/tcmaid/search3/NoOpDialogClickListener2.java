/*
 * Click listener with an empty handler, so a click changes nothing beyond the dialog's own
 * behaviour; the owning fragment is kept in a field.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class NoOpDialogClickListener2 implements DialogInterface.OnClickListener {

    final PointsListFragment owner;

    NoOpDialogClickListener2(PointsListFragment pointsListFragment) {
        owner = pointsListFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

    }
}
