/*
 * View click listener that forwards a button press to owner.goToLastStage on its ReaderFragment.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ReaderFifthButtonClickListener implements View.OnClickListener {

    final ReaderFragment owner;

    ReaderFifthButtonClickListener(ReaderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.goToLastStage();
    }
}
