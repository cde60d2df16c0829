package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

/**
 * Same as FinishActivityListener: any button press finishes the hosting activity.
 */
class FinishActivityListener2 implements android.content.DialogInterface.OnClickListener {
    final QuizTypeFragment owner;

    FinishActivityListener2(QuizTypeFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        owner.getActivity().finish();
    }
}
