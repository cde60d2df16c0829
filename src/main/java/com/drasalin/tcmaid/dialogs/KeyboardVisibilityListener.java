/*
 * Forwards keyboard open and close events into AddPointFragment's keyboardShown flag, from its
 * registration in onCreateView until onDestroyView unregisters it.
 */
package com.drasalin.tcmaid.dialogs;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

class KeyboardVisibilityListener implements KeyboardVisibilityEventListener {
    final AddPointFragment fragment;

    KeyboardVisibilityListener(AddPointFragment addPointFragment) {
        fragment = addPointFragment;
    }

    @Override
    public void onVisibilityChanged( boolean isOpen ) {
        fragment.keyboardShown = isOpen;
    }
}
