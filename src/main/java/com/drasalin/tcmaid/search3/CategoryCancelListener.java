/*
 * Handles Cancel in the category dialog. It clears the category list's cached names, printing any
 * exception, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class CategoryCancelListener implements android.content.DialogInterface.OnClickListener {
    final CategoryDialogFragment owner;

    CategoryCancelListener(CategoryDialogFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            FormulaCategoryListFragment.currentInstance.clearCachedNames();
        }
        catch (Exception errEx) {
            errEx.printStackTrace();
        }
        // This runs after the catch, so the dialog closes even when clearing the names fails.
        this.owner.getFragmentManager().beginTransaction()
                .remove(this.owner)
                .commit();
    }

}
