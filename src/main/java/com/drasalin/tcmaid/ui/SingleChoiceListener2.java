/*
 * Records the tapped radio item in the owning dialog: its index and its label.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SingleChoiceListener2 implements DialogInterface.OnClickListener {   
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        owner.selectedIndex = whichButton;
        // Clearing first keeps only the latest choice: tapping item 2 after item 0 leaves just
        // item 2's text.
        owner.selection.setLength(0);
        owner.selection.append(owner.items[whichButton].toString());
    }

    final SingleChoiceDialog owner;
    SingleChoiceListener2(SingleChoiceDialog dialog) {
       owner = dialog;
    }
}
