/*
 * Search-button handler: it trims the typed text, so "  ginseng " becomes "ginseng", passes it to
 * EditorFragment.dialogOwner.performSearch, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SearchPositiveListener implements DialogInterface.OnClickListener
{
    final SearchDialogFragment owner;

    SearchPositiveListener(SearchDialogFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int whichButton)
    {
        // Errors are only printed, so the removal below still runs.
        try {
            EditorFragment.dialogOwner.performSearch(owner.input.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
