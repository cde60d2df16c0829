package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

/**
 * Finishes the hosting activity whatever button index the dialog passes in.
 */
class FinishActivityListener3 implements android.content.DialogInterface.OnClickListener {
    final QuizFragment owner;

    FinishActivityListener3(QuizFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        owner.getActivity().finish();
    }
}
