/*
 * Cancel-button handler for SearchDialogFragment6. It calls onBackgroundHook on
 * NutritionListFragment.searchTarget, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchDialogCancelListener3 implements DialogInterface.OnClickListener {
    SearchDialogCancelListener3(final SearchDialogFragment6 owner) {
        this.owner = owner;
    }

    final SearchDialogFragment6 owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any exception from the hook is printed, including a null searchTarget, so the dialog is
        // still removed.
        try {
            NutritionListFragment.searchTarget.onBackgroundHook();
        } catch (Exception e) {
            e.printStackTrace();
        }

        owner.getFragmentManager().beginTransaction().remove(owner).commit();
    }
}
