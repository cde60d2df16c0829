package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * Dialog button handler that finishes the owner's host activity without setting a result.
 */
class CloseHostActivityListener implements DialogInterface.OnClickListener {
    final PulseDiagDetailFragment owner;

    CloseHostActivityListener(PulseDiagDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getActivity().finish();
    }
}
