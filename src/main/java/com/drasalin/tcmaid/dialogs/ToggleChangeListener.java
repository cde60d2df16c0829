/*
 * Keyboard visibility callback that sets the HerbAddFragment's imageNeedsRefresh flag to true
 * while the keyboard is open and to false once it closes. TouchHideKeyboardListener2 reads that
 * flag.
 */
package com.drasalin.tcmaid.dialogs;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

class ToggleChangeListener implements KeyboardVisibilityEventListener {

    final HerbAddFragment owner;

    ToggleChangeListener(HerbAddFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onVisibilityChanged(boolean isBoxOpen) {
        owner.imageNeedsRefresh = isBoxOpen;
    }
}
