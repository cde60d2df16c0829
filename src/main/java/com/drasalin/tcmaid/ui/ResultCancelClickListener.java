/*
 * Dialog button handler that ends owner's hosting activity. setResult must run before finish for
 * the code to reach the caller.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ResultCancelClickListener implements DialogInterface.OnClickListener {

    final PointDetailFragment owner;

    ResultCancelClickListener(PointDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Report result code 2 to the calling activity, then finish
        owner.getActivity().setResult(2);
        owner.getActivity().finish();
    }

}
