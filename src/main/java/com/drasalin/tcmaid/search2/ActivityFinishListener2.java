/*
 * Dialog click handler that sets result code 2 on the held fragment's activity and then finishes
 * that activity, whichever button was pressed.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class ActivityFinishListener2 implements DialogInterface.OnClickListener {
    final LinearTungFragment fragment;

    ActivityFinishListener2(LinearTungFragment tFragment) {
        fragment = tFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().setResult(2);
        fragment.getActivity().finish();
    }
}
