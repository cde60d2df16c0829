/*
 * Finishes the owning quiz fragment's hosting activity when any dialog button routed here is
 * pressed, whatever its index.
 */
package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

class FinishActivityListener implements android.content.DialogInterface.OnClickListener {
    final QuizFragment owner;

    FinishActivityListener(QuizFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        owner.getActivity().finish();
    }
}
