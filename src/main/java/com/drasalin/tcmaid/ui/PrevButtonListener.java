/*
 * Click handler that only forwards the click to goToNext() on the NutritionDetailFragment given at
 * construction.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class PrevButtonListener implements View.OnClickListener {
    final NutritionDetailFragment fragment;
    PrevButtonListener(NutritionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View v) {
        fragment.goToNext();
    }
}
