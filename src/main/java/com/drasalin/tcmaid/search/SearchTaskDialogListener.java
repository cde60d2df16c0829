/*
 * OK-button handler for the search-results error alert; clicking it does nothing beyond the dialog
 * closing.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class SearchTaskDialogListener implements DialogInterface.OnClickListener {
   final SearchTask2 task;
   SearchTaskDialogListener(SearchTask2 task) {
       this.task = task;
   }
   public void onClick(DialogInterface dialog, int which) {
		/* NOP */
   }
}
