/*
 * Forwards keyboard visibility events to a PointAddFragment, storing each visible or hidden state
 * in its hasAltImage field.
 */
package com.drasalin.tcmaid.dialogs;

class FlagSetterListener implements net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener {
    final PointAddFragment owner;

    FlagSetterListener(PointAddFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onVisibilityChanged(boolean value) {
        this.owner.hasAltImage = value;
    }
}
