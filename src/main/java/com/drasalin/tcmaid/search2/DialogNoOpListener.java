/*
 * Generic dialog click listener that does nothing when clicked; it only holds the
 * LinearPointsFragment passed to its constructor.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class DialogNoOpListener implements DialogInterface.OnClickListener {
    final LinearPointsFragment fragment;

    DialogNoOpListener(LinearPointsFragment linearPointsFragment) {
        fragment = linearPointsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        /* Do nothing */
    }
}
