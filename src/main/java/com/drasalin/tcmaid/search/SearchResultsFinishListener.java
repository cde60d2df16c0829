/*
 * Dialog button handler that sets result code 2 on the activity hosting the given
 * SearchResultsFragment, then finishes that activity.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class SearchResultsFinishListener implements DialogInterface.OnClickListener {
   final SearchResultsFragment fragment;
   SearchResultsFinishListener(SearchResultsFragment fragment) {
       this.fragment = fragment;
   }
   public void onClick(DialogInterface dialog, int which) {
       fragment.getActivity().setResult(2);
       fragment.getActivity().finish();
   }
}
