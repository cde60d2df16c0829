/*
 * View click listener that forwards a button press to owner.moveToStart on its
 * ScalpDetailFragment.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ThirdButtonClickListener implements View.OnClickListener {

    final ScalpDetailFragment owner;

    ThirdButtonClickListener(ScalpDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.moveToStart();
    }
}
