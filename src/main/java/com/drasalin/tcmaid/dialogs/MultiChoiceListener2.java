package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

/**
 * Keeps owner.selectedItems and its joined text in step with each tap on a row.
 */
class MultiChoiceListener2 implements DialogInterface.OnMultiChoiceClickListener {

    final MultiChoiceDialogFragment2 owner;

    MultiChoiceListener2(MultiChoiceDialogFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            // If the user checked the item, add it to the selected items
            owner.selectedItems.add(owner.options[which]);
        } else {
            // Else, remove it from the selected items
            owner.selectedItems.remove(owner.options[which]);
        }
        // The text is rebuilt on every tap. Newly checked items are appended, so they appear last.
        owner.updateItemsText();
    }
}
