/*
 * Dialog button handler that finishes the activity hosting owner. owner must still be attached
 * when the click arrives.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {

    final PointDetailFragment owner;

    FinishClickListener(PointDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        owner.getActivity().finish();
    }

}
