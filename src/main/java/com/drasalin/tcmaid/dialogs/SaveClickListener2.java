/*
 * Save button handler for MultiChoiceDialogFragment2. It rebuilds the comma-joined text, passes it
 * with the dialog's type to the active AddDiagnosisFragment, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

class SaveClickListener2 implements DialogInterface.OnClickListener {

    final MultiChoiceDialogFragment2 owner;

    SaveClickListener2(MultiChoiceDialogFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Rebuilt here so that itemsBuilder is non-null even when no item was toggled.
        owner.updateItemsText();
        // Any exception from delivery is printed, for example a NullPointerException when
        // activeFragment is null, and the removal below still runs.
        try {
            AddDiagnosisFragment.activeFragment.applySelection(owner.type, owner.itemsBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
