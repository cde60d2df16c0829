/*
 * Click handler that passes the clicked button to QuizRunFragment.onRadioButtonClick first, then
 * clears answerGroup so no answer stays checked.
 */
package com.drasalin.tcmaid.quiz;

import android.view.View;

class RadioClearClickListener implements View.OnClickListener {
    final QuizRunFragment owner;

    RadioClearClickListener(final QuizRunFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View button) {
        owner.onRadioButtonClick(button);
        owner.answerGroup.clearCheck();
    }
}
