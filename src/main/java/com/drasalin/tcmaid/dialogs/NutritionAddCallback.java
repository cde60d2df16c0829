package com.drasalin.tcmaid.dialogs;

import com.keyboard.visibility.KeyboardStateCallback;

/**
 * Mirrors soft keyboard visibility into the fragment's resultFlag; true means the keyboard is
 * shown.
 */
class NutritionAddCallback implements KeyboardStateCallback {
    final TcmNutritionAddFragment owner;
    NutritionAddCallback(TcmNutritionAddFragment tcmNutritionAddFragment) {
        owner = tcmNutritionAddFragment;
    }

    @Override
    public void onKeyboardStateChanged(boolean keyboardState) {
        // Both branches store the reported state unchanged.
        if (keyboardState) {
            owner.resultFlag = keyboardState;
        } else {
            owner.resultFlag = keyboardState;
        }
    }
}
