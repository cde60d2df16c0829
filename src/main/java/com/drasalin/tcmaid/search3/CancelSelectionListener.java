/*
 * Handles the Cancel button of the herb selection dialog: clears the list fragment's selected
 * items, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class CancelSelectionListener implements DialogInterface.OnClickListener {
    final CategorySelectionDialog owner;

    CancelSelectionListener(CategorySelectionDialog o_) { owner = o_; }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            // A failure here is only printed, so the dialog is removed either way.
            HerbCategoryListFragment.instance.clearSelectedItems();
        }
        catch(Exception exc){ exc.printStackTrace(); }
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
