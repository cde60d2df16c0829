/*
 * Dialog handler that sets MainFragment2.lastTapIndex to 1, then removes the fragment in
 * base_layout and pops the back stack; when that container is empty, only the index changes.
 */
package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;

class ResetFragmentDialogListener implements DialogInterface.OnClickListener {
    final QuizRunFragment owner;

    ResetFragmentDialogListener(final QuizRunFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This is set before the container check, so it takes effect even when nothing is removed.
        MainFragment2.lastTapIndex = 1;
        if (owner.getFragmentManager().findFragmentById(R.id.base_layout) != null) {
            owner.getFragmentManager().beginTransaction().remove(owner.getFragmentManager().findFragmentById(R.id.base_layout)).commit();
            owner.getFragmentManager().popBackStack();
        }
    }
}
