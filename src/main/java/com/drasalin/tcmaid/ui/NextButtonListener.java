/*
 * Click handler that only forwards the click to goToPrevious() on the NutritionDetailFragment
 * given at construction.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class NextButtonListener implements View.OnClickListener {
    final NutritionDetailFragment fragment;
    NextButtonListener(NutritionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View v) {
        fragment.goToPrevious();
    }
}
