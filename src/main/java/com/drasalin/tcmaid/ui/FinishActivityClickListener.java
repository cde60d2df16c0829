/*
 * Dialog button listener that finishes the Activity hosting its ReaderFragment. getActivity must
 * be non-null when the button is pressed.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {


    final ReaderFragment owner;

    FinishActivityClickListener(ReaderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getActivity().finish();
    }
}
