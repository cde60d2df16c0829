/*
 * Updates the selection dialog's selected list on each tick, adding or removing the option's
 * value, then appends the list to selectedText through buildSelectionText.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SelectionChangeListener implements DialogInterface.OnMultiChoiceClickListener {
    final CategorySelectionDialog owner;

    SelectionChangeListener(CategorySelectionDialog o_) { owner = o_; }

    @Override
    public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
        if (isChecked == true) {
            owner.selected.add(owner.options[which]);
        }
        else{
            owner.selected.remove(owner.options[which]);
        }
        owner.buildSelectionText();
    }
}
