package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * Dialog button handler that finishes the owner's host activity.
 */
class CloseParentActivityListener implements DialogInterface.OnClickListener {
    final PulseDiagDetailFragment owner;

    CloseParentActivityListener(PulseDiagDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getActivity().finish();
    }
}
