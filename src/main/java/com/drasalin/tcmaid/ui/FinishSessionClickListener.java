/*
 * Dialog button handler that finishes owner's hosting activity. It needs owner to be attached,
 * since getActivity() is otherwise null.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class FinishSessionClickListener implements DialogInterface.OnClickListener {

    final PointDetailFragment owner;

    FinishSessionClickListener(PointDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getActivity().finish();
    }

}
