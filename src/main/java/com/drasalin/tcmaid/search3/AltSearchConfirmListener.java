/*
 * Handles the Search button of the alternate search dialog by passing the trimmed field text to
 * the active formulas list's search, then removing the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class AltSearchConfirmListener implements android.content.DialogInterface.OnClickListener {
    final AltSearchDialogFragment owner;

    AltSearchConfirmListener(AltSearchDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            // Trimming turns "  ginseng " into "ginseng". A thrown exception is printed, and the
            // removal below still runs.
            FormulasListFragment.activeFragment.search(this.owner.searchField.getInputText().toString().trim());
        } catch (Exception errEx) {
            errEx.printStackTrace();
        }
        this.owner.getFragmentManager().beginTransaction()
                .remove(this.owner)
                .commit();
    }
}
