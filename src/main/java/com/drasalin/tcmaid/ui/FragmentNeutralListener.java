package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * Empty handler for a dialog button; the AlertDialog's own close-on-click is the only effect.
 */
class FragmentNeutralListener implements DialogInterface.OnClickListener {
    final NutritionDetailFragment fragment;
    FragmentNeutralListener(NutritionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // no action
    }
}
