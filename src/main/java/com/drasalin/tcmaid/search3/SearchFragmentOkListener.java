/*
 * Click listener holding a NutritionListFragment; a click on the button it serves runs no code of
 * its own.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchFragmentOkListener implements DialogInterface.OnClickListener {
    SearchFragmentOkListener(final NutritionListFragment owner) {
        this.owner = owner;
    }

    final NutritionListFragment owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
