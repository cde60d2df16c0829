/*
 * Dialog button handler that sets the owner fragment's activity result to RESULT_FIRST_USER + 1
 * and leaves the activity open.
 */
package com.drasalin.tcmaid.search3;

import android.app.Activity;
import android.content.DialogInterface;

class ActivityResultListener implements DialogInterface.OnClickListener
{
    final DiagnosisListFragment owner;

    ActivityResultListener(DiagnosisListFragment diagnosisListFragment)
    {
        this.owner = diagnosisListFragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.owner.getActivity().setResult(Activity.RESULT_FIRST_USER + 1);
    }
}
