/*
 * Handles the OK button of the view-error alert. Any click sets result code 2 on the host activity
 * and then finishes it.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {
    final StudyHallFragment owner;

    FinishActivityClickListener(StudyHallFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getActivity().setResult(2); // returning an error
        owner.getActivity().finish();
    }
}
