/*
 * Click listener holding a NutritionListFragment; a click on the button it is attached to runs no
 * code of its own.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchFragmentDismissListener implements DialogInterface.OnClickListener {
    SearchFragmentDismissListener(final NutritionListFragment owner) {
        this.owner = owner;
    }

    final NutritionListFragment owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
