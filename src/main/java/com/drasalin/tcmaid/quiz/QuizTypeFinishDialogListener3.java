/*
 * Dialog button handler for QuizFragment that closes the host Activity by calling finish on any
 * click.
 */
package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

class QuizTypeFinishDialogListener3 implements DialogInterface.OnClickListener {
    final QuizFragment owner;

    QuizTypeFinishDialogListener3(final QuizFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getActivity().finish();
    }
}
