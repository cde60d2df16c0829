package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class ResultsErrorOkListener2 implements DialogInterface.OnClickListener {

    final SearchTask11 fragment;

    ResultsErrorOkListener2(SearchTask11 fragment) {
        this.fragment = fragment;
    }

    /**
     * OK only closes the alert; the search is not retried and no state is reset.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing to do after the user hits OK.
    }
}
