/*
 * Records a tapped row into the owning ChoiceDialog: which becomes selectedIndex, and the option's
 * text replaces selectedText in place for Save to read later.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class ChoiceItemSelectListener implements android.content.DialogInterface.OnClickListener {
    final ChoiceDialog choiceDialog;

    ChoiceItemSelectListener(ChoiceDialog dialog) {
        choiceDialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.choiceDialog.selectedIndex = which;
        this.choiceDialog.selectedText.setLength(0);
        this.choiceDialog.selectedText.append(this.choiceDialog.options[which].toString());
    }
}
