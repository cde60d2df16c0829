package com.drasalin.tcmaid.quiz;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.drasalin.tcmaid.R;

/**
 * Click listener for the Visit button of the TCM Review dialog: opens the review's web page.
 */
class VisitClickListener implements DialogInterface.OnClickListener {

    final QuizHistoryFragment fragment;

    VisitClickListener(QuizHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.tcm_review_url))));
    }
}
