package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ReaderSearchCancelListener implements DialogInterface.OnClickListener {

    final ReaderSearchDialogFragment owner;

    ReaderSearchCancelListener(ReaderSearchDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null pendingFragment or a failure is only printed, so the step below always
        // runs.
        try {
            ReaderFragment.pendingFragment.onSearchCancelled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
