/*
 * Passes soft keyboard show/hide events from the keyboard visibility library to the add-food
 * fragment, which stores the latest state in its resultFlag field and registers and unregisters
 * this listener itself.
 */
package com.drasalin.tcmaid.dialogs;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

class NutritionAddCallback implements KeyboardVisibilityEventListener {
    final TcmNutritionAddFragment owner;
    NutritionAddCallback(TcmNutritionAddFragment tcmNutritionAddFragment) {
        owner = tcmNutritionAddFragment;
    }

    @Override
    public void onVisibilityChanged(boolean keyboardState) {
        if (keyboardState) {
            owner.resultFlag = keyboardState;
        } else {
            owner.resultFlag = keyboardState;
        }
    }
}
