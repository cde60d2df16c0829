/*
 * Dialog button handler holding a QuizRunFragment whose onClick does nothing, whichever button is
 * pressed.
 */
package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

class SpecificsNoOpDialogListener implements DialogInterface.OnClickListener {
    final QuizRunFragment owner;

    SpecificsNoOpDialogListener(final QuizRunFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
