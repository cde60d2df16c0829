package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

class ReaderGestureCallbackB extends DoubleClickListener  {

    final ReaderFragment owner;

    ReaderGestureCallbackB(ReaderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSingleClick(View v) {
    }

    @Override
    public void onDoubleClick(View v) {
        // Double clicks are ignored while owner.isBusy is set; single clicks never act.
        if (!owner.isBusy) {
            owner.showSearchDialog();
        }
    }
}
