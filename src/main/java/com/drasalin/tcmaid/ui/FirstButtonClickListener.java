/*
 * View click listener that forwards a button press to owner.popBackStack on its
 * ScalpDetailFragment.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class FirstButtonClickListener implements View.OnClickListener {

    final ScalpDetailFragment owner;

    FirstButtonClickListener(ScalpDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.popBackStack();
    }
}
