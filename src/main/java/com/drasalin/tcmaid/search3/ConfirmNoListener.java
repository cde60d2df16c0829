/*
 * Handles the no button of ConfirmDialog by telling HerbListFragment.pendingFragment the action
 * was cancelled, then removing the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class ConfirmNoListener implements DialogInterface.OnClickListener {
    final ConfirmDialog owner;

    ConfirmNoListener(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Any exception from the callback is printed and swallowed, so the dialog is still
        // removed.
        try {
            HerbListFragment.pendingFragment.onDialogCancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
