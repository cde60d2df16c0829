/*
 * Dialog confirm-button listener whose click handler does nothing; the LinearPointsFragment
 * reference it stores is not used here.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class ConfirmNoOpListener implements DialogInterface.OnClickListener {
    final LinearPointsFragment fragment;

    ConfirmNoOpListener(LinearPointsFragment linearPointsFragment) {
        fragment = linearPointsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        /* Do nothing */
    }
}
