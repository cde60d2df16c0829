/*
 * Forwards every click on its view to the history detail fragment's openMissedItem, which
 * navigates by the stored quiz type.
 */
package com.drasalin.tcmaid.quiz;

import android.view.View;

class MissedItemsClickListener implements android.view.View.OnClickListener {
    final QuizHistoryDetailFragment owner;

    MissedItemsClickListener(QuizHistoryDetailFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view)
    {
        owner.openMissedItem();
    }
}
