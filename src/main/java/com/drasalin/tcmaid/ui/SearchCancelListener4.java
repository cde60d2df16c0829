/*
 * Cancel-button handler for the search dialog. It calls onFilterCleared() on the static dialog
 * owner, then removes the search fragment.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SearchCancelListener4 implements DialogInterface.OnClickListener {
    final SearchDialogFragment5 dialog;
    SearchCancelListener4(SearchDialogFragment5 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Exceptions are only printed, so the removal still runs.
        try {
            NutritionDetailFragment.dialogOwner.onFilterCleared();
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
    }

}
