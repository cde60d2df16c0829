package com.drasalin.tcmaid.dialogs;

import com.keyboard.event.KeyboardVisibilityListener;

class ExpandedChangeListener implements KeyboardVisibilityListener {

    final AddFormulaFragment owner;

    ExpandedChangeListener(AddFormulaFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onVisibilityChanged(boolean isBoxOpen) {
        // activityReady mirrors keyboard visibility. HideKeyboardOnTouchListener2 reads it.
        owner.activityReady = isBoxOpen;
    }
}
