package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * Dialog click handler with an empty body, so a builder button using it only closes the dialog.
 */
class FragmentCancelListener implements DialogInterface.OnClickListener {
    final NutritionDetailFragment fragment;
    FragmentCancelListener(NutritionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // no action
    }
}
