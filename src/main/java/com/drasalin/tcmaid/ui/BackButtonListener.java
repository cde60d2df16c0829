/*
 * Click handler that only forwards the click to goToFirst() on the NutritionDetailFragment given
 * at construction.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
    final NutritionDetailFragment fragment;
    BackButtonListener(NutritionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View v) {
        fragment.goToFirst();
    }
}
