/*
 * Keeps the owning dialog's selected list in step with each checkbox tap, adding or removing the
 * tapped option, then rebuilds its summary.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    final MultiChoiceDialog owner;

    MultiChoiceListener(MultiChoiceDialog o) { owner = o; }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            owner.selected.add(owner.options[which]);
        } else {
            owner.selected.remove(owner.options[which]);
        }
        owner.updateSummary();
    }
}
