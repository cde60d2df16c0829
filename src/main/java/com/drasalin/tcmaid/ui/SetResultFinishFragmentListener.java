/*
 * Dialog button handler that sets result code 2 on the AuricularDetailFragment's activity, then
 * finishes it; the result must be set before finish to be delivered.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SetResultFinishFragmentListener implements DialogInterface.OnClickListener {

    final AuricularDetailFragment fragment;

    SetResultFinishFragmentListener(AuricularDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().setResult(2);
        fragment.getActivity().finish();
    }
}
