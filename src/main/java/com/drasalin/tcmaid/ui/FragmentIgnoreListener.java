package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * Does nothing on click, so any AlertDialog button using it behaves as a plain dismiss.
 */
class FragmentIgnoreListener implements DialogInterface.OnClickListener {
    final NutritionDetailFragment fragment;
    FragmentIgnoreListener(NutritionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // no action
    }
}
