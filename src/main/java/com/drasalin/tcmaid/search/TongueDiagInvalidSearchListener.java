/*
 * OK-button handler for the invalid-search alert; no action runs on click, and the search lock has
 * already been released.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class TongueDiagInvalidSearchListener implements DialogInterface.OnClickListener {
   final TongueDiagnosisFragment fragment;
   TongueDiagInvalidSearchListener(TongueDiagnosisFragment fragment) {
       this.fragment = fragment;
   }
   public void onClick(DialogInterface dialog, int which) {
		/* NOP */
   }
}
