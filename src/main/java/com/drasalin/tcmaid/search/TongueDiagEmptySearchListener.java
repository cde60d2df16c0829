/*
 * OK-button handler for the empty-search alert shown by TongueDiagnosisFragment; the click itself
 * performs no action.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class TongueDiagEmptySearchListener implements DialogInterface.OnClickListener {
   final TongueDiagnosisFragment fragment;
   TongueDiagEmptySearchListener(TongueDiagnosisFragment fragment) {
       this.fragment = fragment;
   }
   public void onClick(DialogInterface dialog, int which) {
		/* NOP */
   }
}
