package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

/**
 * Empty callback for the OK button on the error dialog
 */
class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final QuizHistoryFragment fragment;

    EmptyDialogClickListener(QuizHistoryFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * An AlertDialog closes itself after a button press, so this listener needs no body.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
