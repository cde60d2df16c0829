/*
 * Click handler that only forwards the click to onAltImageClicked() on the NutritionDetailFragment
 * given at construction.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ResetButtonListener implements View.OnClickListener {
    final NutritionDetailFragment fragment;
    ResetButtonListener(NutritionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View v) {
        fragment.onAltImageClicked();
    }
}
