/*
 * View click listener that forwards a button press to owner.moveToPrevious on its
 * ScalpDetailFragment.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class FourthButtonClickListener implements View.OnClickListener {

    final ScalpDetailFragment owner;

    FourthButtonClickListener(ScalpDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.moveToPrevious();
    }
}
