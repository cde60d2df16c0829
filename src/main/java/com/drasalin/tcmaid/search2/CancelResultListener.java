/*
 * Dialog button handler that sets result code 2 on the activity hosting the given
 * DiagnosisLinearListFragment when the button is clicked.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class CancelResultListener implements android.content.DialogInterface.OnClickListener
{
    final DiagnosisLinearListFragment fragment;
    CancelResultListener(DiagnosisLinearListFragment dialogFragment) {
        fragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        fragment.getActivity().setResult(2);
    }

}
