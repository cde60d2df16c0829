/*
 * View click listener that forwards a button press to owner.pickOrRemoveImage on its
 * ScalpDetailFragment.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class SecondButtonClickListener implements View.OnClickListener {

    final ScalpDetailFragment owner;

    SecondButtonClickListener(ScalpDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.pickOrRemoveImage();
    }
}
