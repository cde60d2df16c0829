/*
 * Forwards each click on its view to the owning quiz fragment's applyAlwaysShowAnswers; the
 * clicked view is ignored.
 */
package com.drasalin.tcmaid.quiz;

import android.view.View;

class PrevClickListener implements android.view.View.OnClickListener {
    final QuizFragment owner;

    PrevClickListener(QuizFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view)
    {
        owner.applyAlwaysShowAnswers();
    }
}
