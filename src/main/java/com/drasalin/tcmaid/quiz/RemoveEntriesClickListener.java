/*
 * Forwards a click on its view to the fragment's showRemoveEntries, which opens the screen for
 * removing entries.
 */
package com.drasalin.tcmaid.quiz;

import android.view.View;

/**
 * Click listener for the trash button
 */
class RemoveEntriesClickListener implements View.OnClickListener {
    final QuizHistoryFragment fragment;

    RemoveEntriesClickListener(QuizHistoryFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.showRemoveEntries();
    }
}
