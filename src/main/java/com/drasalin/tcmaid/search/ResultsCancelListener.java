/*
 * Dialog button handler that holds a CategoryListFragment but does nothing, so a click only closes
 * the dialog.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class ResultsCancelListener implements DialogInterface.OnClickListener {
    final CategoryListFragment fragment;

    ResultsCancelListener (CategoryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing here
    }
}
