/*
 * Handles the yes button of ConfirmDialog by asking HerbListFragment.pendingFragment to delete the
 * category, then removing the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class ConfirmYesListener implements DialogInterface.OnClickListener {
    final ConfirmDialog owner;

    ConfirmYesListener(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Any exception from the deletion is printed and swallowed, so the dialog is still
        // removed.
        try {
            HerbListFragment.pendingFragment.deleteCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
