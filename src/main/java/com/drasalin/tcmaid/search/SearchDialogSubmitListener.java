/*
 * Positive-button handler that passes the trimmed phrase to
 * TongueDiagnosisFragment.instance.startSearch, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class SearchDialogSubmitListener implements DialogInterface.OnClickListener {
   final SearchDialogFragment3 dialog;

   SearchDialogSubmitListener(SearchDialogFragment3 dialog) {
       this.dialog = dialog;
   }

   @Override
   public void onClick(final DialogInterface dialogInterface, final int which) {
       // Exceptions from starting the search are printed and swallowed so that the removal below
       // still runs.
       try {
           TongueDiagnosisFragment.instance.startSearch(dialog.searchInput.getInputText().toString().trim());
       } catch (Exception ex) {
           ex.printStackTrace();
       }

       dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
   }
}
