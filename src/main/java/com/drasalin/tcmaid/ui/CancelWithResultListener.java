/*
 * Dialog button handler that sets the owning fragment's activity result to 2 and then finishes
 * that activity.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class CancelWithResultListener implements DialogInterface.OnClickListener {
    final TungDetailFragment owner;
    CancelWithResultListener(TungDetailFragment owner) { this.owner = owner; }
    @Override public void onClick(DialogInterface dialog, int which) {
        // The result code is set before finish so that the calling activity receives 2.
        owner.getActivity().setResult(2);
        owner.getActivity().finish();
    }
}
