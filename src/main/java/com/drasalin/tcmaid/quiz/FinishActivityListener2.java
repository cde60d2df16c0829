/*
 * Closes the activity hosting the owning quiz fragment on any dialog button press; the dialog and
 * button index go unused.
 */
package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

class FinishActivityListener2 implements android.content.DialogInterface.OnClickListener {
    final QuizFragment owner;

    FinishActivityListener2(QuizFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        owner.getActivity().finish();
    }
}
