/*
 * Receives keyboard open and close events from the yslibrary keyboardvisibilityevent library on
 * behalf of one AddFormulaFragment, and keeps the latest state on that fragment.
 */
package com.drasalin.tcmaid.dialogs;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

class ExpandedChangeListener implements KeyboardVisibilityEventListener {

    final AddFormulaFragment owner;

    ExpandedChangeListener(AddFormulaFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onVisibilityChanged(boolean isBoxOpen) {
        // keyboardShown mirrors keyboard visibility. HideKeyboardOnTouchListener2 reads it.
        owner.keyboardShown = isBoxOpen;
    }
}
