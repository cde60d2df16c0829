/*
 * Keeps the category dialog's selected list in step with the checkboxes, then calls the dialog's
 * buildSelectedText.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

/*
 *  Multiple choice listener for items in a category.
 */
class CategoryChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final CategoryDialogFragment owner;

    CategoryChoiceListener(CategoryDialogFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int position, boolean checked) {
        if (checked) {
            // position indexes the options array in the order given to setMultiChoiceItems.
            // Checking adds that option; unchecking removes it, and removing an absent value
            // changes nothing.
            owner.selected.add(owner.options[position]);
        } else {
            owner.selected.remove(owner.options[position]);
        }
        owner.buildSelectedText();
    }
}
