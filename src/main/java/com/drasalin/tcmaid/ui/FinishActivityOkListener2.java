/*
 * Dialog OK-button handler that finishes the owning fragment's activity without setting any result
 * code of its own.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class FinishActivityOkListener2 implements DialogInterface.OnClickListener {
    final TungDetailFragment owner;
    FinishActivityOkListener2(TungDetailFragment owner) { this.owner = owner; }
    @Override public void onClick(DialogInterface dialog, int which) {
        owner.getActivity().finish();
    }
}
