/*
 * Dialog button handler that sets the host activity's result code to 2 and finishes it;
 * WristAnkleFragment uses it for its setup error dialog.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

    final WristAnkleFragment fragment;

    FinishOnClickListener(WristAnkleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        fragment.getActivity().setResult(2);
        fragment.getActivity().finish();
    }
}
