package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

class ReaderGestureCallbackA extends DoubleClickListener  {

    final ReaderFragment owner;

    ReaderGestureCallbackA(ReaderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSingleClick(View v) {
    }

    @Override
    public void onDoubleClick(View v) {
        // Double clicks are ignored in edit mode; single clicks never act.
        if (!owner.editMode) {
            owner.showPulseList();
        }
    }
}
