/*
 * Forwards each click on its view to the owning quiz fragment's saveShowAnswersState, passing
 * nothing from the view.
 */
package com.drasalin.tcmaid.quiz;

import android.view.View;

class NextClickListener implements android.view.View.OnClickListener {
    final QuizFragment owner;

    NextClickListener(QuizFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view)
    {
        owner.saveShowAnswersState();
    }
}
