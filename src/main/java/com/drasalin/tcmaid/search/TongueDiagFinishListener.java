/*
 * OK-button handler for the list-load error alert that sets result code 2 on the hosting activity
 * and finishes it.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class TongueDiagFinishListener implements DialogInterface.OnClickListener {
   final TongueDiagnosisFragment fragment;
   TongueDiagFinishListener(TongueDiagnosisFragment fragment) {
       this.fragment = fragment;
   }
   public void onClick(DialogInterface dialog, int which) {
       fragment.getActivity().setResult(2);
       fragment.getActivity().finish();
   }
}
