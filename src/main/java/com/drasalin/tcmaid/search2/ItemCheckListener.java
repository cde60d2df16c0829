/*
 * Keeps CategoryPickerDialog.selectedItems in step with the checkboxes: checking adds the item at
 * that index of possibleItems, and unchecking removes its first equal entry.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class ItemCheckListener implements DialogInterface.OnMultiChoiceClickListener {
	
	final CategoryPickerDialog dialogFragment;

    ItemCheckListener(CategoryPickerDialog dialogFragment) {
        this.dialogFragment = dialogFragment;
    }
    
	  @Override
      public void onClick(final DialogInterface dialog, final int whichItem, final boolean isItemSelected) {
		  if (isItemSelected) {
			  dialogFragment.selectedItems.add(dialogFragment.possibleItems[whichItem]);
		  }
		  else {
			  // Else, remove the item from the selection
			  dialogFragment.selectedItems.remove(dialogFragment.possibleItems[whichItem]);
		  }
		  // PickerSaveListener still clears and rebuilds this text from selectedItems before
		  // saving.
		  dialogFragment.buildSelectionText();
      }
   }
