package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

// Keeps the dialog's selected list in step with the checked items and rebuilds the selection text.
class ChoiceChangeListener implements DialogInterface.OnMultiChoiceClickListener {
   final MultiChoiceDialogFragment owner;

   ChoiceChangeListener(MultiChoiceDialogFragment fragment) {
      this.owner = fragment;
   }

   /**
    * The selection follows click order, not list order. Checking C and then A gives "C\nA". remove
    * drops only the first equal entry.
    */
   @Override
   public void onClick(DialogInterface dialog, int which, boolean isChecked) {
      if(isChecked) {
         this.owner.selected.add(this.owner.choices[which]);
      } else {
         this.owner.selected.remove(this.owner.choices[which]);
      }

      this.owner.updateItems();
   }
}
