/*
 * Dialog button handler that finishes the Activity hosting the SelectQuizFragment, whichever
 * button it is attached to.
 */
package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

class FinishActivityDialogListener implements DialogInterface.OnClickListener {
    final SelectQuizFragment owner;

    FinishActivityDialogListener(final SelectQuizFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getActivity().finish();
    }
}
