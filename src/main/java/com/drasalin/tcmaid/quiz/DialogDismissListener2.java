/*
 * Dismisses the dialog it is attached to when clicked; onClick does not read the stored fragment.
 */
package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

/**
 * Click listener for the Quit button
 */
class DialogDismissListener2 implements DialogInterface.OnClickListener {

    final QuizHistoryFragment fragment;

    DialogDismissListener2(QuizHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
