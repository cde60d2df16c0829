package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ReaderSearchCancelListener implements DialogInterface.OnClickListener {

    final ReaderSearchDialogFragment owner;

    ReaderSearchCancelListener(ReaderSearchDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null activeFragment or a refresh failure is only printed, so the step below always
        // runs.
        try {
            ReaderFragment.activeFragment.onDataRefreshed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
