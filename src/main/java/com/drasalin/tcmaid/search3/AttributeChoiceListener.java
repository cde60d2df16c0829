/*
 * Passes the tapped position (0 to 4) to the active list fragment's setCategory, then removes the
 * owning dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class AttributeChoiceListener implements DialogInterface.OnClickListener {
    AttributeChoiceListener(final AttributeChoiceDialogFragment owner) {
        this.owner = owner;
    }

    final AttributeChoiceDialogFragment owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Errors from setCategory are printed rather than thrown, so the dialog is still removed.
        try {
            TongueDiagListFragment.activeFragment.setCategory(which);
        } catch (Exception e) {
            e.printStackTrace();
        }

        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
