/*
 * Dialog button handler for SelectQuizFragment with an empty onClick, so any press runs no code.
 */
package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

class SpecificsNoOpDialogListener2 implements DialogInterface.OnClickListener {
    final SelectQuizFragment owner;

    SpecificsNoOpDialogListener2(final SelectQuizFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
