/*
 * View click listener that forwards a button press to owner.moveToNext on its ScalpDetailFragment.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class FifthButtonClickListener implements View.OnClickListener {

    final ScalpDetailFragment owner;

    FifthButtonClickListener(ScalpDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.moveToNext();
    }
}
