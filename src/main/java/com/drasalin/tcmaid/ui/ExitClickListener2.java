/*
 * Dialog button handler that finishes the activity hosting the stored AuricularDetailFragment. The
 * fragment must still be attached, or getActivity() is null.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ExitClickListener2 implements DialogInterface.OnClickListener {

    final AuricularDetailFragment activity;

    ExitClickListener2(AuricularDetailFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.getActivity().finish();
    }

}
