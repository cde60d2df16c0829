package com.drasalin.tcmaid.dialogs;

import com.keyboard.event.KeyboardVisibilityListener;

class ToggleChangeListener implements KeyboardVisibilityListener {

    final HerbAddFragment owner;

    ToggleChangeListener(HerbAddFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onVisibilityChanged(boolean isBoxOpen) {
        // imageNeedsRefresh mirrors keyboard visibility. TouchHideKeyboardListener2 reads it.
        owner.imageNeedsRefresh = isBoxOpen;
    }
}
