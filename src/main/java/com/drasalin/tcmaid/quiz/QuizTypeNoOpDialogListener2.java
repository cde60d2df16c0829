/*
 * Dialog button handler for QuizFragment with an empty onClick, so any press runs no code.
 */
package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

class QuizTypeNoOpDialogListener2 implements DialogInterface.OnClickListener {
    final QuizFragment owner;

    QuizTypeNoOpDialogListener2(final QuizFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
