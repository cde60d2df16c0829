/*
 * Handles the Cancel button of the alternate search dialog. It asks the active formulas list to
 * reset its filter, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class AltSearchCancelListener implements android.content.DialogInterface.OnClickListener {
    final AltSearchDialogFragment owner;

    AltSearchCancelListener(AltSearchDialogFragment altSearchDialog) {
        this.owner = altSearchDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            FormulasListFragment.activeFragment.resetFilter();
        }
        catch (Exception errEx) {
            errEx.printStackTrace();
        }
        // Removal comes after the catch, so the dialog still closes if the reset throws or
        // activeFragment is missing; the exception is only printed.
        this.owner.getFragmentManager().beginTransaction()
                .remove(this.owner)
                .commit();
    }
}
