package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

/**
 * Don't do anything, but allow it - it'll automatically dismiss.
 */

class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
    final QuizFragment owner;

    DismissDialogListener(QuizFragment fragment) {
        owner = fragment;
    }

    /**
     * The button index and the owner are ignored, so every button behaves alike.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
