/*
 * Handler for the single Save button of any type other than 5 or 6; forwards that type and the
 * joined selection to applySelection.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

// Passes the selection on for the dialog's type, then removes the dialog.
class SaveSelectionListener implements DialogInterface.OnClickListener {
   final MultiChoiceDialogFragment owner;

   SaveSelectionListener(MultiChoiceDialogFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Rebuild from selected so even an untouched dialog has non-null text.
      this.owner.updateItems();

      try {
         TxProtocolFragment.activeFragment.applySelection(this.owner.type, this.owner.selectedText.toString());
      } catch (Exception e) {
         // A failure is only printed; removal below still runs.
         e.printStackTrace();
      }

      this.owner.getFragmentManager().beginTransaction().remove(this.owner).commit();
   }
}
