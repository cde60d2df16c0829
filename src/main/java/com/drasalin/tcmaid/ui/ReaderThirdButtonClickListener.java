/*
 * View click listener that forwards a button press to owner.goToPreviousStage on its
 * ReaderFragment.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ReaderThirdButtonClickListener implements View.OnClickListener {

    final ReaderFragment owner;

    ReaderThirdButtonClickListener(ReaderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
            owner.goToPreviousStage();
    }
}
