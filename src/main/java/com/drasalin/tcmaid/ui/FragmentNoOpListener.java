package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * Dialog click handler that takes no action, leaving only the AlertDialog's default dismiss.
 */
class FragmentNoOpListener implements DialogInterface.OnClickListener {
    final NutritionDetailFragment fragment;
    FragmentNoOpListener(NutritionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // no action
    }
}
