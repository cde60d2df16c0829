/*
 * Click handler that only forwards the click to popBackStack() on the NutritionDetailFragment
 * given at construction.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class SearchButtonListener implements View.OnClickListener {
    final NutritionDetailFragment fragment;
    SearchButtonListener(NutritionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View v) {
        fragment.popBackStack();
    }
}
