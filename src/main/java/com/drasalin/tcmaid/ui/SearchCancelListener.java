/*
 * Cancel-button handler for SearchDialogFragment: it calls onStatusCleared on
 * EditorFragment.dialogOwner, then removes the search dialog fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SearchCancelListener implements DialogInterface.OnClickListener
{
    final SearchDialogFragment owner;

    SearchCancelListener(SearchDialogFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int whichButton)
    {
        // Failures, including a null dialogOwner, are only printed, so the removal still runs.
        try {
            EditorFragment.dialogOwner.onStatusCleared();
        } catch (Exception e) {
            e.printStackTrace();
        }

        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
