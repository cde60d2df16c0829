/*
 * Empty Save listener; ChoiceDialog swaps the button's view handler after show(), so Save taps
 * reach ChoiceSaveClickListener instead.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ChoiceSaveNoOpListener implements android.content.DialogInterface.OnClickListener {
    final ChoiceDialog choiceDialog;

    ChoiceSaveNoOpListener(ChoiceDialog dialog) {
        choiceDialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
