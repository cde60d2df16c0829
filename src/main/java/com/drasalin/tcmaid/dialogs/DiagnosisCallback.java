/*
 * Forwards soft keyboard visibility changes to its AddDiagnosisFragment's backgroundCheck flag,
 * which onClick reads to decide whether to hide the keyboard.
 */
package com.drasalin.tcmaid.dialogs;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

class DiagnosisCallback implements KeyboardVisibilityEventListener {

    final AddDiagnosisFragment fragment;

    DiagnosisCallback(AddDiagnosisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVisibilityChanged(boolean isOpen) {
        this.fragment.backgroundCheck = isOpen;
    }
}
