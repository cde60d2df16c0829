/*
 * OK-button handler for the database-reopen failure alert; clicking performs no action and leaves
 * the fragment as it is.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class TongueDiagNoopListener implements DialogInterface.OnClickListener {
   final TongueDiagnosisFragment fragment;
   TongueDiagNoopListener(TongueDiagnosisFragment fragment) {
       this.fragment = fragment;
   }
   public void onClick(DialogInterface dialog, int which) {
		/* NOP */
   }
}
