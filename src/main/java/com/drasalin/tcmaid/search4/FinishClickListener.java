/*
 * Dialog button handler for the fragment's error dialog: pressing it sets result code 2 on the
 * owner's activity and then finishes that activity, so the caller receives that code.
 */
package com.drasalin.tcmaid.search4;

import android.content.DialogInterface;

/**
 * Click listener that finishes the activity with result code 2.
 */
class FinishClickListener implements DialogInterface.OnClickListener {

    final LocalSearchFragment owner;

    FinishClickListener(LocalSearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        owner.getActivity().setResult(2);
        owner.getActivity().finish();
    }
}
