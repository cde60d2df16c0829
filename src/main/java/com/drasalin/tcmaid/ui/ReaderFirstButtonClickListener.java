/*
 * View click listener that forwards a button press to owner.popToHome on its ReaderFragment.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

class ReaderFirstButtonClickListener implements View.OnClickListener {

    final ReaderFragment owner;

    ReaderFirstButtonClickListener(ReaderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.popToHome();
    }
}
