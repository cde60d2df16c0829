package com.drasalin.tcmaid.dialogs;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * Tracks soft-keyboard visibility so the selection buttons hide the keyboard only while it is
 * open.
 */
class KeyboardListener
        implements KeyboardVisibilityEventListener {

    final SixStageAddFragment owner;

    KeyboardListener(SixStageAddFragment fragment) {
        owner = fragment;
    }

    /**
     * Only updates the owner's flag and never touches views.
     */
    @Override
    public void onVisibilityChanged(boolean isShown) { // is called when keyboard opened/closed

        // Remember whether the soft keyboard is shown
        owner.keyboardShown = isShown; // true for shown, false for hidden

    }

}
