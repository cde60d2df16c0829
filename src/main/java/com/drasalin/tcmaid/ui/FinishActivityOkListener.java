/*
 * Ignores which button was pressed and ends the NutritionDetailFragment's activity without setting
 * any result code.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

// Closes the host activity.
class FinishActivityOkListener implements DialogInterface.OnClickListener {
    final NutritionDetailFragment fragment;
    FinishActivityOkListener(NutritionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().finish();
    }
}
