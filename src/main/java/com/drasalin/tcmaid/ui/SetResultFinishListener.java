/*
 * Same as SetResultFinishFragmentListener, but for a PulseDiagDetailFragment: result code 2 is set
 * before finish so it reaches the caller.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SetResultFinishListener implements DialogInterface.OnClickListener {
    final PulseDiagDetailFragment owner;

    SetResultFinishListener(PulseDiagDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getActivity().setResult(2);
        owner.getActivity().finish();
    }
}
