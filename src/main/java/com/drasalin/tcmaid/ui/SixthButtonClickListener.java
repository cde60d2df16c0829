/*
 * View click listener that forwards a button press to owner.moveToEnd on its ScalpDetailFragment.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class SixthButtonClickListener implements View.OnClickListener {

    final ScalpDetailFragment owner;

    SixthButtonClickListener(ScalpDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.moveToEnd();
    }
}
