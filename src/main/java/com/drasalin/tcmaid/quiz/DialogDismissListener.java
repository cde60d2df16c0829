package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

/**
 * Don't do anything, but allow it - it'll automatically dismiss.
 */

class DialogDismissListener implements android.content.DialogInterface.OnClickListener {
    final QuizHistoryDetailFragment owner;

    DialogDismissListener(QuizHistoryDetailFragment fragment) {
        owner = fragment;
    }

    /**
     * Serves as the OK button of the database-failure alert. Nothing runs, and the alert simply
     * closes.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
