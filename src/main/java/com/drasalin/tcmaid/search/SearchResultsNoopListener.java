/*
 * Dialog button handler whose click does nothing itself; the alert dialog closes through its
 * normal button handling.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class SearchResultsNoopListener implements DialogInterface.OnClickListener {
   final SearchResultsFragment fragment;
   SearchResultsNoopListener(SearchResultsFragment fragment) {
       this.fragment = fragment;
   }
   public void onClick(DialogInterface dialog, int which) {
		/* NOP */
   }
}
