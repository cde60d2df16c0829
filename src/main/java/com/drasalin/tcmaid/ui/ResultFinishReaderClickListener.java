/*
 * Dialog button listener that sets result code 2 on the ReaderFragment's Activity and then
 * finishes it. setResult must come before finish to be delivered.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ResultFinishReaderClickListener implements DialogInterface.OnClickListener {
    final ReaderFragment owner;

    ResultFinishReaderClickListener(ReaderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick (DialogInterface dialog, int which){
        owner.getActivity().setResult(2);
        owner.getActivity().finish();
    }
}
