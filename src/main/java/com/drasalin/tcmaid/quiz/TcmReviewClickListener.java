/*
 * Forwards a click on its view to the fragment's showTcmReviewDialog, which builds and shows the
 * review dialog.
 */
package com.drasalin.tcmaid.quiz;

import android.view.View;

/**
 * Click listener for the TCM Review button
 */
class TcmReviewClickListener implements View.OnClickListener {
    final QuizHistoryFragment fragment;

    TcmReviewClickListener(QuizHistoryFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.showTcmReviewDialog();
    }
}
