/*
 * Dialog button handler that dismisses the dialog whose button was clicked, leaving the results
 * fragment and its activity as they are.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class SearchResultsDismissListener implements DialogInterface.OnClickListener {
   final SearchResultsFragment fragment;
   SearchResultsDismissListener(SearchResultsFragment fragment) {
       this.fragment = fragment;
   }
   public void onClick(DialogInterface dialog, int which) {
       dialog.dismiss();
   }
}
