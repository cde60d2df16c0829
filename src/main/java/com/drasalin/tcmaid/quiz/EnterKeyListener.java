/*
 * Key handler for a QuizRunFragment input that, on Enter key down, hides the soft keyboard and
 * retries the current question.
 */
package com.drasalin.tcmaid.quiz;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class EnterKeyListener implements View.OnKeyListener {
    final QuizRunFragment owner;

    EnterKeyListener(final QuizRunFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)) {
            // getActivity() is dereferenced, so the fragment must still be attached when Enter is
            // pressed.
            InputMethodManager imm = (InputMethodManager)owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is closed through the window token of fillInBlankInput.
            imm.hideSoftInputFromWindow(owner.fillInBlankInput.getWindowToken(), 0);
            owner.retryQuestion();
            return true;
        }
        return false;
    }
}
