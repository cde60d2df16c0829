/*
 * View click listener that forwards a button press to owner.goToFirstStage on its ReaderFragment.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ReaderSecondButtonClickListener implements View.OnClickListener {

    final ReaderFragment owner;

    ReaderSecondButtonClickListener(ReaderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.goToFirstStage();
    }
}
