/*
 * Click handler that only forwards the click to goToLast() on the NutritionDetailFragment given at
 * construction.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ShareButtonListener implements View.OnClickListener {
    final NutritionDetailFragment fragment;
    ShareButtonListener(NutritionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View v) {
        fragment.goToLast();
    }
}
