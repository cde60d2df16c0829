/*
 * Handler for the type-6 negative button; sends the joined selection to applyHerbNames.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

// Passes the selection on as herbs with dosage, then removes the dialog.
class SaveHerbDosageSimpleListener implements DialogInterface.OnClickListener {
   final MultiChoiceDialogFragment owner;

   SaveHerbDosageSimpleListener(MultiChoiceDialogFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Refresh the newline-joined text from selected so the active fragment gets the checks as
      // they are now.
      this.owner.updateItems();

      try {
         TxProtocolFragment.activeFragment.applyHerbNames(this.owner.selectedText.toString());
      } catch (Exception e) {
         // Errors are logged only; removal below still happens.
         e.printStackTrace();
      }

      this.owner.getFragmentManager().beginTransaction().remove(this.owner).commit();
   }
}
