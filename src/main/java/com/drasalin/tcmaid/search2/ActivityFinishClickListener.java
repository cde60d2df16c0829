/*
 * Dialog button handler that sets result code 2 on the host fragment's activity and then finishes
 * that activity, closing the whole screen.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class ActivityFinishClickListener implements DialogInterface.OnClickListener {
    final AuricularLinearFragment dialogHost;

    ActivityFinishClickListener(AuricularLinearFragment dialogHost) {
        this.dialogHost = dialogHost;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialogHost.getActivity().setResult(2);
        dialogHost.getActivity().finish();
    }
}
