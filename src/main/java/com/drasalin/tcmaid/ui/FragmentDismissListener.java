package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

/**
 * Empty dialog click handler; an AlertDialog button wired to it just dismisses and does nothing
 * else.
 */
class FragmentDismissListener implements DialogInterface.OnClickListener {
    final NutritionDetailFragment fragment;
    FragmentDismissListener(NutritionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // no action
    }
}
