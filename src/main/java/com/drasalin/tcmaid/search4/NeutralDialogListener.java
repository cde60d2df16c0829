/*
 * Delete Current handler: deletes the current search through PreviousSearchFragment.instance,
 * prints any failure, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search4;

import android.content.DialogInterface;

/*************************************************************************************************************************************/
class NeutralDialogListener implements DialogInterface.OnClickListener {
    final DeleteDialogFragment owner;

    NeutralDialogListener(DeleteDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            PreviousSearchFragment.instance.deleteSearch();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Runs even when the deletion throws, so the dialog fragment is removed from its manager
        // in every case.
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
