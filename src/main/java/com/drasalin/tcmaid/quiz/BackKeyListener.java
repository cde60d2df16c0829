/*
 * Key handler for a QuizRunFragment view that exits the quiz when the Back key is released.
 */
package com.drasalin.tcmaid.quiz;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
    final QuizRunFragment owner;

    BackKeyListener(final QuizRunFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_UP of Back acts, so each press exits once; true consumes it, false passes
        // other keys on.
        if ((event.getAction() == KeyEvent.ACTION_UP) &&
                (keyCode == KeyEvent.KEYCODE_BACK)) {
            owner.exitQuiz();

            return true;
        }
        return false;
    }
}
