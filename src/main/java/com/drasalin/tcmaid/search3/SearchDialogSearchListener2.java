/*
 * Search-button handler: passes the trimmed input text to
 * NutritionListFragment.searchTarget.performSearch, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchDialogSearchListener2 implements DialogInterface.OnClickListener {
    SearchDialogSearchListener2(final SearchDialogFragment6 owner) {
        this.owner = owner;
    }

    final SearchDialogFragment6 owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Exceptions from performSearch are printed rather than thrown, so the dialog is still
        // removed.
        try {
            NutritionListFragment.searchTarget.performSearch(owner.input.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
