/*
 * Dialog button handler holding a CategoryListFragment whose click is ignored, so pressing the
 * button just closes the dialog.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class ResultsDismissListener implements DialogInterface.OnClickListener {
    final CategoryListFragment fragment;

    ResultsDismissListener (CategoryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Do nothing here
    }
}
