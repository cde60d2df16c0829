/*
 * Handles Search in the category search dialog. It starts a search on the category list with the
 * trimmed field text, then removes the dialog.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchConfirmListener implements android.content.DialogInterface.OnClickListener {
    final SearchDialogFragment owner;

    SearchConfirmListener(SearchDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            // Trimming turns "  ginseng " into "ginseng". Any exception is printed, and the
            // removal below still runs.
            FormulaCategoryListFragment.currentInstance.startSearch(this.owner.searchField.getInputText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.owner.getFragmentManager().beginTransaction()
                .remove(this.owner)
                .commit();
    }
}
