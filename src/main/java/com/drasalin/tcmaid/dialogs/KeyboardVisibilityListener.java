package com.drasalin.tcmaid.dialogs;

import com.b.a.b_2;

/**
 * Copies keyboard open/closed callbacks into the fragment's keyboardShown flag.
 */
class KeyboardVisibilityListener implements b_2 {
    final AddPointFragment fragment;

    KeyboardVisibilityListener(AddPointFragment addPointFragment) {
        fragment = addPointFragment;
    }

    @Override
    public void a( boolean isOpen ) {
        fragment.keyboardShown = isOpen;
    }
}
