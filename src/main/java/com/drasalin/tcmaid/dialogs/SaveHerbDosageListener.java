/*
 * Handler for the type-5 negative button; sends the joined selection to applyHerbCodes with true.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

// Passes the selection on as herbs with dosage, then removes the dialog.
class SaveHerbDosageListener implements DialogInterface.OnClickListener {
   final MultiChoiceDialogFragment owner;

   SaveHerbDosageListener(MultiChoiceDialogFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Rebuild before reading; selectedText can be null or out of date.
      this.owner.updateItems();

      try {
         // The true flag is this handler's only difference from SaveHerbsListener.
         TxProtocolFragment.activeFragment.applyHerbCodes(this.owner.selectedText.toString(), true);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Reached even when the call above throws.
      this.owner.getFragmentManager().beginTransaction().remove(this.owner).commit();
   }
}
