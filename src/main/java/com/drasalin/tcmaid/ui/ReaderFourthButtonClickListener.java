/*
 * View click listener that forwards a button press to owner.goToNextStage on its ReaderFragment.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ReaderFourthButtonClickListener implements View.OnClickListener {

    final ReaderFragment owner;

    ReaderFourthButtonClickListener(ReaderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.goToNextStage();
    }
}
