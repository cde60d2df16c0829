/*
 * Handles Cancel in the category search dialog. It tells the category list that search was closed,
 * printing any exception, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchCancelListener implements android.content.DialogInterface.OnClickListener {
    final SearchDialogFragment owner;

    SearchCancelListener(SearchDialogFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            FormulaCategoryListFragment.currentInstance.onSearchClosed();
        }
        catch (Exception errEx) {
            errEx.printStackTrace();
        }
        // This runs after the catch, so the dialog is removed even when the notification throws.
        this.owner.getFragmentManager().beginTransaction()
                .remove(this.owner)
                .commit();
    }
}
